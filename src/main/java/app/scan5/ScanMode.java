/*
 * Three scan modes: Normal, Legacy and Compatibility.
 */
package app.scan5;

public enum ScanMode {
	Normal,Legacy,Compatibility;
}
