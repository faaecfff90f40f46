/*
 * Holds an announcement with a date, title and text that Gson fills from JSON, where title and
 * text carry one string per language and resolve to the current locale when read. Parceling writes
 * the resolved strings, so a copy rebuilt from a parcel holds them as its English value and keeps
 * the wording chosen at write time.
 */
package com.milerio.android.bluescanner;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;

import app.nfc.settings.ParcelCreator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milerio.android.TApplication;

import java.util.Date;

import app.util.HtmlFormatter;

public class Announcement implements Parcelable {

	public static final Parcelable.Creator<Announcement> CREATOR = new ParcelCreator(9);

    @Expose
    @SerializedName("date")
	private Date date;

	@Expose
	@SerializedName("title")
	private LocalizedText title;

	@Expose
	@SerializedName("text")
	private LocalizedText text;

	public boolean read;

	/**
	 * Reads in the same order writeToParcel writes: date, title, text. The read flag is not in the
	 * parcel, so it starts false.
	 */
	public Announcement(Parcel parcel) {
		date = (Date) parcel.readSerializable();
		title = new LocalizedText(parcel.readString());
		text = new LocalizedText(parcel.readString());
	}

	public final Date getDate() {
		return date;
	}

	public final Spanned getSpannedText() {
		return HtmlFormatter.fromHtml(text.toString());
	}

	public final String getTitle() {
		return title.toString();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(date);
		out.writeString(title.toString());
		out.writeString(text.toString());
	}

	public static class LocalizedText {

		@Expose
		@SerializedName("en")
		private String english;

		@Expose
		@SerializedName("de")
		private String localizedDe;

		@Expose
		@SerializedName("fr")
		private String localizedFr;

		@Expose
		@SerializedName("es")
		private String localizedEs;

        @Expose
        @SerializedName("ru")
        private String localizedRu;

        @Expose
        @SerializedName("it")
        private String localizedIt;

        @Expose
        @SerializedName("zh")
        private String localizedZh;

		public LocalizedText(String text) {
			this.english = text;
		}

		@Override
		public final String toString() {
			String localized;
			// Uses the first two letters of the locale code, e.g. "de_DE" gives "de" and selects
			// localizedDe; the code must be at least two characters long.
			final String locale = TApplication.getLocaleCode().substring(0, 2);
			switch (locale) {
			case "de":
				localized = localizedDe;
				break;
			case "fr":
				localized = localizedFr;
				break;
			case "es":
				localized = localizedEs;
				break;
            case "ru":
                localized = localizedRu;
                break;
            case "it":
                localized = localizedIt;
                break;
            case "zh":
                localized = localizedZh;
                break;
			case "en":
			default:
				localized = english;
				break;
			}

			// An empty or missing translation falls back to English, e.g. a "fr" text with no
			// French entry returns english.
			if (TextUtils.isEmpty(localized)) {
				localized = english;
			}
			return localized;
		}
	}
}
