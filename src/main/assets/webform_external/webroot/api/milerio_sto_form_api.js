/* What the form controls do: each button asks the app for data for its field. */

/* Starts the data capture of a field by its kind. */
milerio.start = function (id) {
    var el = milerio.byId(id);
    if (!el) return;
    switch (el.getAttribute("data-milerio-type")) {
        case "barcode":
            if (el.getAttribute("data-milerio-ocr") === "true") Android.startTextRecognition("{}", id);
            else Android.scanBarcode("", id);
            break;
        case "nfc":
            Android.readNfcTag(el.getAttribute("data-milerio-nfc") || "", id);
            break;
        case "image":
            Android.showFileChooser(id, "image/*", el.getAttribute("data-milerio-capture") || "ask");
            break;
        case "location":
            Android.updateLocation(id, "");
            break;
    }
};

/* Moves on to the next empty field that can start a capture. */
milerio.next = function (el) {
    var fields = milerio.fields(), i = fields.indexOf(el) + 1;
    for (; i < fields.length; i++) {
        if (!milerio.valueOf(fields[i])) {
            fields[i].focus();
            return;
        }
    }
};

milerio.reset = function (id) {
    var el = milerio.byId(id);
    if (el) milerio.setValue(el, el.getAttribute("data-milerio-default") || "");
};
