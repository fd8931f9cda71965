/*
 * Holds five product title strings, each set and read through its own setter and getter, with no
 * other logic.
 */
package com.quareVel;

public class InAppProductDetails {
    /**
     * Each title is null until its setter is called.
     */
    private String product_title_1;
    private String product_title_2;
    private String product_title_3;
    private String product_title_4;
    private String product_title_5;

    public String getProductTitle_1() {
        return product_title_1;
    }
    /**
     * Stores the given reference as is; null is accepted.
     */
    public void setProductTitle_1(String p_product_title_1) {
        product_title_1 = p_product_title_1;
    }

    public String getProductTitle_2() {
        return product_title_2;
    }
    public void setProductTitle_2(String p_product_title_2) {
        product_title_2 = p_product_title_2;
    }

    public String getProductTitle_3() {
        return product_title_3;
    }
    public void setProductTitle_3(String p_product_title_3) {
        product_title_3 = p_product_title_3;
    }

    public String getProductTitle_4() {
        return product_title_4;
    }
    public void setProductTitle_4(String p_product_title_4) {
        product_title_4 = p_product_title_4;
    }

    /**
     * Getters return the stored value or null when never set.
     */
    public String getProductTitle_5() {
        return product_title_5;
    }
    public void setProductTitle_5(String p_product_title_5) {
        product_title_5 = p_product_title_5;
    }
}
