/*
 * Sorts PromptDateResult objects in ascending order of step number; any other type causes a
 * ClassCastException.
 */
package com.ralrotia.activator.client.android.utils;

import com.ralrotia.activator.client.android.PromptDateResult;

import java.util.Comparator;

public class ResultStepNumberComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {

		int sn1 = ((PromptDateResult) o1).getRestulStepNumber();
		int sn2 = ((PromptDateResult) o2).getRestulStepNumber();

		// Compares explicitly rather than subtracting, so extreme values cannot overflow the sign.
		if (sn1 > sn2)
			return 1;
		if (sn1 < sn2)
			return -1;
		return 0;
	}

}
