/*
 * Holds two strings that Gson reads from an item's catalog object; either is null when its key is
 * missing.
 */
package com.pellevik.indiascience.restClient.model;

/**
 * The catalog an item belongs to.
 */
public class CatalogObject {
    private String planCategoryType;
    private String layoutScheme;

    public String getPlanCategoryType() {
        return planCategoryType;
    }

    public String getLayoutScheme() {
        return layoutScheme;
    }
}
