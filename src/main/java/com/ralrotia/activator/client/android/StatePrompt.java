/*
 * Prompt variant that adds a display type and static helpers for US states. The constructor
 * forwards every shared field to Prompt and keeps the display type, which defaults to SHORT when
 * null is passed. getStateIndex turns a state name or two-letter code into 1 to 50 in alphabetical
 * order, with 0 for anything else; getStateAbbrevFromIndex maps a 1-based index back through a
 * string-array resource.
 */
package com.ralrotia.activator.client.android;

public class StatePrompt extends Prompt {

	/**
	 * The constructor accepts any string for the display type, not only these two values.
	 */
	public static final String SHORT = "short";
	public static final String LONG = "long";
	
	/**
	 * This default stays in place when the constructor gets a null display type.
	 */
	private String mDisplayType = SHORT;
	
	public StatePrompt(
			int id,
			int templateID,
			String promptNumber,
			int minutesToIgnore,
			boolean requirePin,
			String campaignTitle,
			String messageBody,
			boolean callIsUrgent,
			String executeText,
			String ignoreText,
			boolean shouldEscapeSkipMessage,
			boolean suppressNumberDisplay,
			int textToSpeechValue,
			String preCallDisclaimer,
			String postCallNote,
			int noResponseDays,
			int noResponseTries,
			String reportLongLabel,
			int reminderFrequencyValue,
			boolean displaySlideToCall,
			String slideToCallLabel,
			String slideToCallHelpText,
			boolean suppressMuteMicroPhone,
			String immediateYesNoTitle,
			String immediateYesNoQuestion,
			String displayType) {
		// The shared prompt arguments pass to Prompt in the same order as they are declared here.
		super(id,
				templateID,
				promptNumber,
				minutesToIgnore,
				requirePin,
				campaignTitle,
				messageBody,
				callIsUrgent,
				executeText,
				ignoreText,
				shouldEscapeSkipMessage,
				suppressNumberDisplay,
				textToSpeechValue,
				preCallDisclaimer,
				postCallNote,
				noResponseDays,
				noResponseTries,
				reportLongLabel,
				reminderFrequencyValue,
				displaySlideToCall,
				slideToCallLabel,
				slideToCallHelpText,
				suppressMuteMicroPhone,
				immediateYesNoTitle,
				immediateYesNoQuestion);
		
		// A null argument leaves the SHORT default in place.
		if ( null != displayType ) {
			mDisplayType = displayType;
		}
	}
	
	/**
	 * This is never null, because of the constructor check.
	 */
	public String getDisplayType() {
		return mDisplayType;
	}
	
	/**
	 * Input is lower-cased and trimmed before matching, so " New York " and "NY" both give 32.
	 * Multi-word names need exactly one inner space, since only the ends are trimmed. The state
	 * must not be null, or toLowerCase throws.
	 */
	public static int getStateIndex(String state) {
		state = state.toLowerCase().trim();
		
		// Indexes follow the alphabetical order of the full names, from Alabama as 1 through
		// Wyoming as 50, and are tested one by one.
		if ( state.compareTo("alabama") == 0 || state.compareTo("al") == 0 ) {
			return 1;
		} else if ( state.compareTo("alaska") == 0 || state.compareTo("ak") == 0 ) {
			return 2;
		} else if ( state.compareTo("arizona") == 0 || state.compareTo("az") == 0 ) {
			return 3;
		} else if ( state.compareTo("arkansas") == 0 || state.compareTo("ar") == 0 ) {
			return 4;
		} else if ( state.compareTo("california") == 0 || state.compareTo("ca") == 0 ) {
			return 5;
		} else if ( state.compareTo("colorado") == 0 || state.compareTo("co") == 0 ) {
			return 6;
		} else if ( state.compareTo("connecticut") == 0 || state.compareTo("ct") == 0 ) {
			return 7;
		} else if ( state.compareTo("delaware") == 0 || state.compareTo("de") == 0 ) {
			return 8;
		} else if ( state.compareTo("florida") == 0 || state.compareTo("fl") == 0 ) {
			return 9;
		} else if ( state.compareTo("georgia") == 0 || state.compareTo("ga") == 0 ) {
			return 10;
		} else if ( state.compareTo("hawaii") == 0 || state.compareTo("hi") == 0 ) {
			return 11;
		} else if ( state.compareTo("idaho") == 0 || state.compareTo("id") == 0 ) {
			return 12;
		} else if ( state.compareTo("illinois") == 0 || state.compareTo("il") == 0 ) {
			return 13;
		} else if ( state.compareTo("indiana") == 0 || state.compareTo("in") == 0 ) {
			return 14;
		} else if ( state.compareTo("iowa") == 0 || state.compareTo("ia") == 0 ) {
			return 15;
		} else if ( state.compareTo("kansas") == 0 || state.compareTo("ks") == 0 ) {
			return 16;
		} else if ( state.compareTo("kentucky") == 0 || state.compareTo("ky") == 0 ) {
			return 17;
		} else if ( state.compareTo("louisiana") == 0 || state.compareTo("la") == 0 ) {
			return 18;
		} else if ( state.compareTo("maine") == 0 || state.compareTo("me") == 0 ) {
			return 19;
		} else if ( state.compareTo("maryland") == 0 || state.compareTo("md") == 0 ) {
			return 20;
		} else if ( state.compareTo("massachusetts") == 0 || state.compareTo("ma") == 0 ) {
			return 21;
		} else if ( state.compareTo("michigan") == 0 || state.compareTo("mi") == 0 ) {
			return 22;
		} else if ( state.compareTo("minnesota") == 0 || state.compareTo("mn") == 0 ) {
			return 23;
		} else if ( state.compareTo("mississippi") == 0 || state.compareTo("ms") == 0 ) {
			return 24;
		} else if ( state.compareTo("missouri") == 0 || state.compareTo("mo") == 0 ) {
			return 25;
		} else if ( state.compareTo("montana") == 0 || state.compareTo("mt") == 0 ) {
			return 26;
		} else if ( state.compareTo("nebraska") == 0 || state.compareTo("ne") == 0 ) {
			return 27;
		} else if ( state.compareTo("nevada") == 0 || state.compareTo("nv") == 0 ) {
			return 28;
		} else if ( state.compareTo("new hampshire") == 0 || state.compareTo("nh") == 0 ) {
			return 29;
		} else if ( state.compareTo("new jersey") == 0 || state.compareTo("nj") == 0 ) {
			return 30;
		} else if ( state.compareTo("new mexico") == 0 || state.compareTo("nm") == 0 ) {
			return 31;
		} else if ( state.compareTo("new york") == 0 || state.compareTo("ny") == 0 ) {
			return 32;
		} else if ( state.compareTo("north carolina") == 0 || state.compareTo("nc") == 0 ) {
			return 33;
		} else if ( state.compareTo("north dakota") == 0 || state.compareTo("nd") == 0 ) {
			return 34;
		} else if ( state.compareTo("ohio") == 0 || state.compareTo("oh") == 0 ) {
			return 35;
		} else if ( state.compareTo("oklahoma") == 0 || state.compareTo("ok") == 0 ) {
			return 36;
		} else if ( state.compareTo("oregon") == 0 || state.compareTo("or") == 0 ) {
			return 37;
		} else if ( state.compareTo("pennsylvania") == 0 || state.compareTo("pa") == 0 ) {
			return 38;
		} else if ( state.compareTo("rhode island") == 0 || state.compareTo("ri") == 0 ) {
			return 39;
		} else if ( state.compareTo("south carolina") == 0 || state.compareTo("sc") == 0 ) {
			return 40;
		} else if ( state.compareTo("south dakota") == 0 || state.compareTo("sd") == 0 ) {
			return 41;
		} else if ( state.compareTo("tennessee") == 0 || state.compareTo("tn") == 0 ) {
			return 42;
		} else if ( state.compareTo("texas") == 0 || state.compareTo("tx") == 0 ) {
			return 43;
		} else if ( state.compareTo("utah") == 0 || state.compareTo("ut") == 0 ) {
			return 44;
		} else if ( state.compareTo("vermont") == 0 || state.compareTo("vt") == 0 ) {
			return 45;
		} else if ( state.compareTo("virginia") == 0 || state.compareTo("va") == 0 ) {
			return 46;
		} else if ( state.compareTo("washington") == 0 || state.compareTo("wa") == 0 ) {
			return 47;
		} else if ( state.compareTo("west virginia") == 0 || state.compareTo("wv") == 0 ) {
			return 48;
		} else if ( state.compareTo("wisconsin") == 0 || state.compareTo("wi") == 0 ) {
			return 49;
		} else if ( state.compareTo("wyoming") == 0 || state.compareTo("wy") == 0 ) {
			return 50;
		}

		// Anything unmatched, such as a misspelling or "DC", returns 0, which is outside the
		// 1-based index range.
		return 0;
	}
	
	/**
	 * Index i picks element i-1 of the states_abbreviated resource, so results of getStateIndex
	 * map back correctly only if that array lists the states in the same order.
	 */
	public static String getStateAbbrevFromIndex(int i) {
		// The array is read through the application context on every call.
		String[] abbrevs = ApplicationEx.getContext().getResources().getStringArray(R.array.states_abbreviated);
		// Only 1 through the array length is accepted; 0, negatives and larger values fall through
		// to the empty string.
		if ( 1 <= i && i <= abbrevs.length ) {
			return abbrevs[i-1];
		}
		
		return "";
	}
}
