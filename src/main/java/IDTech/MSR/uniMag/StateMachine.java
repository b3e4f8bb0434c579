package IDTech.MSR.uniMag;

/**
 * The fields are static, so every instance and thread shares one connection and command state.
 */
public class StateMachine {
	public static int commandID; //This variable must be static, used by another threads.
	public static boolean connectedState;
	public static boolean setBaudRateState;
	public static boolean configurationInitialized;
	public static int commandRequireType; //This variable must be static, used by another threads.

	public static int uniMagUnit;
}
