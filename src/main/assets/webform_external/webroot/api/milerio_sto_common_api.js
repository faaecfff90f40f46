/* Common helpers of the input form runtime. */
var milerio = window.milerio || {};
window.milerio = milerio;

milerio.fields = function () {
    return Array.prototype.slice.call(document.querySelectorAll("[data-milerio-name]"));
};

milerio.byId = function (id) {
    return document.getElementById(id);
};

milerio.valueOf = function (el) {
    if (el.type === "checkbox") return el.checked ? "true" : "false";
    if (el.tagName === "SELECT" && el.multiple) {
        var sep = el.getAttribute("data-milerio-separator") || ",";
        return Array.prototype.filter.call(el.options, function (o) { return o.selected; })
            .map(function (o) { return o.value; }).join(sep);
    }
    return el.value;
};

milerio.setValue = function (el, value) {
    if (el.type === "checkbox") { el.checked = value === "true" || value === true; return; }
    if (el.tagName === "SELECT" && el.multiple) {
        var parts = String(value || "").split(el.getAttribute("data-milerio-separator") || ",");
        Array.prototype.forEach.call(el.options, function (o) { o.selected = parts.indexOf(o.value) >= 0; });
        return;
    }
    el.value = value == null ? "" : value;
};

milerio.baseUrl = function () {
    return window.location.href;
};
