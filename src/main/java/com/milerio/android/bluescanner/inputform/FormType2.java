/*
 * Lists the kinds of form, each bound to a FormCategory fixed at declaration and returned by
 * getCategory. The constant names also serve as standard form file base names:
 * InputFormManager.getStandardFormFile appends the HTML extension to the name, and StandardForm
 * parses a file's base name back into a constant.
 */
package com.milerio.android.bluescanner.inputform;

public enum FormType2 {

    /**
     * NONE sits in the Scanner category and is the type StandardForm.load gives the built-in form
     * that has no backing file.
     */
    NONE(FormCategory.Scanner),

    form_nfc(FormCategory.Scanner),
    form_ocr(FormCategory.Scanner),

    form_inventory(FormCategory.Interactive),
    form_check_in_check_out(FormCategory.Interactive),
    form_product_lookup(FormCategory.Interactive),
    form_maintenance(FormCategory.Interactive),
    form_table_view(FormCategory.Interactive),

    form_img(FormCategory.Standard),
    form_bc_bc(FormCategory.Standard),
    form_bc_img(FormCategory.Standard),
    form_bc_qty(FormCategory.Standard),
    form_bc_txt(FormCategory.Standard),
    form_bc_qty_img(FormCategory.Standard),
    form_bc_txt_img(FormCategory.Standard),
    form_bc_txt_qty(FormCategory.Standard),

    form_more(FormCategory.More),

    form_test(FormCategory.Debug),
    form_unit_test(FormCategory.Debug);

    private final FormCategory m_eCategory;

    private FormType2(final FormCategory eCategory) {
        this.m_eCategory = eCategory;
    }

    /**
     * Fixed per constant; callers grouping forms by category read it here.
     */
    public final FormCategory getCategory() {
        return this.m_eCategory;
    }

}
