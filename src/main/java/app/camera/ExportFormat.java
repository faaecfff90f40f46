package app.camera;

import java.util.Locale;

/*
 * supported export formats with their file extension and mime type
 */
public enum ExportFormat {
	HTML(".html", "text/html"),
	STO(".sto", "application/sto"),
	CSV(".csv", "application/csv"),
	XLSX(".xlsx", "application/xlsx");

	private String m_sFileExt;
	private String m_sMimeType;
	
	ExportFormat(String fileExtension, String mimeType) {
		this.m_sFileExt = fileExtension;
		this.m_sMimeType = mimeType;
	}
	
	/*
	 * return ExportFormat candidate by file name
	 * or null if not exist candidate
	 */
	public static ExportFormat fromFileName(String fileName) {
		ExportFormat result = null;
		
		if(fileName != null) {
			// A fixed locale keeps case folding independent of the device language, so "DATA.CSV"
			// still matches ".csv".
			String lowCaseName = fileName.toLowerCase(Locale.US);
			for(ExportFormat type: ExportFormat.values()) {
				// This is a suffix test, and the first match in declaration order wins, so
				// "a.html.csv" resolves to CSV.
				if(lowCaseName.endsWith(type.m_sFileExt)) {
					result = type;
					break;
				}
			}
		}
		
		return result;
	}
	
	/*
	 * return ExportFormat candidate by mime type
	 * or null if not exist candidate
	 */
	public static ExportFormat fromMimeType(String mimeType) {
		ExportFormat result = null;
		
		if(mimeType != null) {
			for(ExportFormat type: ExportFormat.values()) {
				// The match is exact and case-sensitive. An unlisted type gives null.
				if(mimeType.equals(type.m_sMimeType)) {
					result = type;
					break;
				}
			}
		}
		
		return result;
	}

	public final String getFileExt() {
		return m_sFileExt;
	}
	
	public final String getMimeType() {
		return m_sMimeType;
	}
}
