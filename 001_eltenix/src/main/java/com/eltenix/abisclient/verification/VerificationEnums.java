/*
 * Holds the enums for biohash generation modes and encryption license modes.
 */
package com.eltenix.abisclient.verification;

public class VerificationEnums {
	public static enum BioHASHGenerationMode {
		BioHASHCompactMode,
		BioHASHCompactPlusMode,
		BioHASHStandardMode,
		BioHASHStandardMode2k,
		BioHASHStandardMode4k;
		/**
		 * Maps a native ordinal to its mode, so 2 gives BioHASHStandardMode; any value outside 0
		 * to 4, such as 7 or -1, gives BioHASHCompactPlusMode.
		 */
		public static BioHASHGenerationMode fromOrdinal(int value) {
			BioHASHGenerationMode result= BioHASHCompactPlusMode;
			for (BioHASHGenerationMode mode : values()) {
				if (mode.ordinal() == value) {
					result= mode;
					break;
				}
			}
			return result;
		}
	};
	
	public static enum EncryptionLicenseMode { LICENSE_MODE_PRODUCTION, LICENSE_MODE_DEVELOPMENT, LICENSE_MODE_PRIVILEGED }
}
