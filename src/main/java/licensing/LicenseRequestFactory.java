package licensing;

import android.text.TextUtils;

import com.milerio.android.TApplication;
import com.milerio.android.bluescanner.office.R;

import java.util.HashMap;
import java.util.Locale;

import app.common.MultiHandler;
import app.logging.Logger;
import app.logging.LoggerProvider;

public final class LicenseRequestFactory {

    public static final Logger logger = LoggerProvider.getLogger("Moas License");
    
    public final TApplication app;

    public LicenseRequestFactory(TApplication app) {
        this.app = app;
    }

    /**
     * Builds the server request for the given activation code.
     * 
     * @throws LicenseException If the system id can't be read.
     */
    public final MultiHandler createLicenseRequest(String activationCode, String country, String city) throws LicenseException {
        TApplication context = app;

        String systemId = context.getDeviceIdentifier();
        // TextUtils.isEmpty covers both null and "", so either one aborts before any request is
        // built.
        if (TextUtils.isEmpty(systemId)) {
            throw new LicenseException("Permission TELEPHONE for reading Serial or IMEI number is missing.");
        }
        // For product id 12 this gives "12;" followed by the product name, and licenseKinds gives
        // "12;1;Unknown". Kind 1 is the only kind the file parsers accept.
        String productList = context.getProductId() + ";" + context.getString(R.string.commons_MOAS_product_name);
        String licenseKinds = context.getProductId() + ";" + "1" + ";" + "Unknown";
        String zip = "0000";
        String company = "No company";
        String email = "noreply@vendor.example";

        // create key list
        MultiHandler listKeys = new MultiHandler(21, false);
        listKeys.target = new HashMap<>();
        
        // key string
        listKeys.putStringValue(activationCode, "code");
        // customer's email address
        listKeys.putStringValue(email, "email");
        // customer's company name
        listKeys.putStringValue(company, "company");
        // product list: product ident number and product name, separated by ';'
        listKeys.putStringValue(productList, "products");
        // device system id
        listKeys.putStringValue(systemId, "systemid");
        // license kinds to request
        listKeys.putStringValue(licenseKinds, "licensekinds");
        // customer's language
        listKeys.putStringValue(Locale.getDefault().getLanguage().toUpperCase(), "lan");
        // customer's country
        listKeys.putStringValue(country, "country");
        // customer's city
        listKeys.putStringValue(city, "city");
        // customer's ZIP code
        listKeys.putStringValue(zip, "zip");
        // The current time changes with every call, so no two requests carry identical values.
        listKeys.putStringValue(System.currentTimeMillis(), "NoCache");
        return listKeys;
    }

}
