/* Part of the stand-ins: the carrier login SDKs' stand-ins show the device's number masked, as those SDKs do. */
package standin;

public class PhoneNumbers {

	/**
	 * 13812341234 / +8613812341234 -> 138****1234.
	 */
	public static String mask(String number) {
		String digits = number == null ? "" : number.replaceAll("\\D", "");
		if (digits.length() > 11 && digits.startsWith("86")) {
			digits = digits.substring(digits.length() - 11);
		}
		if (digits.length() < 7) {
			return digits;
		}
		return digits.substring(0, 3) + "****" + digits.substring(digits.length() - 4);
	}
}
