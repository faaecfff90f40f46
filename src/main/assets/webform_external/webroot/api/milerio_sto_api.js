/* Functions that the app calls in the input form page (see the scan view's form page). */

/* Restores a saved state (when there is one) and returns the page address. */
function _milerio_OnLoad(state, noData) {
    if (!noData && state) {
        var values = typeof state === "string" ? JSON.parse(state) : state;
        milerio.fields().forEach(function (el) {
            if (values.hasOwnProperty(el.id)) milerio.setValue(el, values[el.id]);
        });
    }
    milerio.fields().forEach(function (el) {
        if (el.getAttribute("data-milerio-autostart") === "true" && !milerio.valueOf(el)) milerio.start(el.id);
    });
    return milerio.baseUrl();
}

/* The values of all fields by id, as JSON text. */
function _milerio_GetState() {
    var values = {};
    milerio.fields().forEach(function (el) { values[el.id] = milerio.valueOf(el); });
    return JSON.stringify(values);
}

/* Clears the fields after a submit, except those that remember their value; returns the page address. */
function _milerio_InitForm() {
    milerio.fields().forEach(function (el) {
        if (el.getAttribute("data-milerio-remember") !== "true") {
            milerio.setValue(el, el.getAttribute("data-milerio-default") || "");
        }
    });
    return milerio.baseUrl();
}

/* Checks the required fields and hands the values to the app. */
function _milerio_UpdateAndSubmit() {
    var items = [], summary = [], missing = null;
    milerio.fields().forEach(function (el) {
        var value = milerio.valueOf(el);
        if (el.getAttribute("data-milerio-required") === "true" && !value && !missing) missing = el;
        var type = el.getAttribute("data-milerio-type") === "image" ? "image/jpeg" : "text/plain";
        items.push({ type: type, name: el.getAttribute("data-milerio-name"), value: value });
        if (value && type === "text/plain") summary.push(value);
    });
    if (missing) {
        missing.focus();
        return;
    }
    var dest = document.body.getAttribute("data-milerio-destination");
    Android.submit(JSON.stringify(items), summary.join(", "), dest ? "action=" + encodeURIComponent(dest) : "");
}

function _milerio_OnScanResult(requestId, data, kind, imagePath) {
    var el = milerio.byId(requestId);
    if (!el) return;
    // a multi-value field collects one value a line
    if (el.tagName === "TEXTAREA" && el.value) el.value += "\n" + data;
    else milerio.setValue(el, data);
    milerio.next(el);
}

function _milerio_OnReadNFCTagResult(requestId, data) {
    var el = milerio.byId(requestId);
    if (el) { milerio.setValue(el, data); milerio.next(el); }
}

function _milerio_OnTextRecognitionResult(requestId, data) {
    var el = milerio.byId(requestId);
    if (el) { milerio.setValue(el, data); milerio.next(el); }
}

function _milerio_OnImageResult(requestId, path) {
    var el = milerio.byId(requestId);
    if (!el) return;
    el.value = path || "";
    var img = milerio.byId(requestId + "_preview");
    if (img) img.src = path ? "file://" + path : "";
}

function _milerio_OnLocationUpdate(requestId, latitude, longitude) {
    var el = milerio.byId(requestId);
    if (el) el.value = latitude == null ? "" : latitude + "," + longitude;
}

function _milerio_OnFormQueryResult(requestId, result) {
    var el = milerio.byId(requestId);
    if (el) milerio.setValue(el, result);
}

function _milerio_ManualBarcodeInputEnabled(enabled) {
    document.querySelectorAll("[data-milerio-type=barcode]").forEach(function (el) { el.readOnly = !enabled; });
}
