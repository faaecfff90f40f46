/*
 * Where MoasLicense license data came from; saved by name in preferences.
 */
package app.license;

public enum LicenseSource {
	Unknown,
	ActivationConfig,
	ActivationFile,
	ActivationManual,
	LicenseConfig_AllDevices,
	LicenseConfig_SingleDevices,
	LicenseFile,
}
