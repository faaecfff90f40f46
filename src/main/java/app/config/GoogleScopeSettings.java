/*
 * Holds the account name and, for sheet and upload scopes, a tri-state granted flag with the time
 * it last changed, all kept in shared preferences as strings. The constructor reads them once. The
 * two setters update the fields and write both string values back through the store together.
 */
package app.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.prefs.PreferenceStore;

public final class GoogleScopeSettings {
  
  public final PreferenceStore store;
  public String accountName;
  
  /**
   * null means unknown, because the stored string is empty or absent; otherwise Boolean.valueOf
   * applies, so any text but "true" (ignoring case) reads as false.
   */
  public Boolean sheetScopesGranted;
  public long sheetScopesTimestamp;
  
  public Boolean uploadScopesGranted;
  public long uploadScopesTimestamp;
  
  public GoogleScopeSettings(AppConfiguration config) {
    this.store = config.prefs;
    SharedPreferences sharedPreferences = this.store.sharedPreferences;
    this.accountName = sharedPreferences.getString("GOOGLE_ACCOUNT_NAME", null);
    
    this.sheetScopesTimestamp = parseTimestamp(sharedPreferences.getString("GOOGLE_SHEET_SCOPES_TIMESTAMP", null));
    String sheetsGranted = sharedPreferences.getString("GOOGLE_SHEET_SCOPES_GRANTED", null);
    this.sheetScopesGranted = TextUtils.isEmpty(sheetsGranted) ? null : Boolean.valueOf(sheetsGranted);
    
    this.uploadScopesTimestamp = parseTimestamp(sharedPreferences.getString("GOOGLE_UPLOAD_SCOPES_TIMESTAMP", null));
    String uploadsGranted = sharedPreferences.getString("GOOGLE_UPLOAD_SCOPES_GRANTED", null);
    this.uploadScopesGranted = TextUtils.isEmpty(uploadsGranted) ? null : Boolean.valueOf(uploadsGranted);
  }
  
  // Missing or malformed timestamps are read as 0.
  private static long parseTimestamp(String value) {
    Long timestamp = 0L;
    if (value != null) {
      try {
        // A value like "12x" throws here, and the result stays 0.
        timestamp = Long.valueOf(value);
      } catch (NumberFormatException e) {
      }
    }
    return timestamp;
  }
  
  
  public final void setSheetScopesGranted(Boolean sheetScopesGranted) {
    
    // Writes only on a change. Clearing to null resets the timestamp to 0 and stores an empty
    // string, which the constructor turns back into null.
    if (this.sheetScopesGranted != sheetScopesGranted) {
      this.sheetScopesGranted = sheetScopesGranted;
      this.sheetScopesTimestamp = this.sheetScopesGranted != null ? System.currentTimeMillis() : 0;
      
      String scopes_str = this.sheetScopesGranted != null ? this.sheetScopesGranted.toString() : "";
      this.store.put(scopes_str, "GOOGLE_SHEET_SCOPES_GRANTED");
      this.store.put(Long.valueOf(this.sheetScopesTimestamp), "GOOGLE_SHEET_SCOPES_TIMESTAMP");
    }
    
  }
  
  
  public final void setUploadScopesGranted(Boolean uploadScopesGranted) {
    
    // Same change check and null round trip as the sheet setter.
    if (this.uploadScopesGranted != uploadScopesGranted) {
      this.uploadScopesGranted = uploadScopesGranted;
      this.uploadScopesTimestamp = this.uploadScopesGranted != null ? System.currentTimeMillis() : 0;
      
      String scopes_str = this.uploadScopesGranted != null ? this.uploadScopesGranted.toString() : "";
      this.store.put(scopes_str, "GOOGLE_UPLOAD_SCOPES_GRANTED");
      this.store.put(Long.valueOf(this.uploadScopesTimestamp), "GOOGLE_UPLOAD_SCOPES_TIMESTAMP");
    }
    
  }
  
  
}
