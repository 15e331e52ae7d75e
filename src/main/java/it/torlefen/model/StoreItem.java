/*
 * Holds one store product exactly as passed to the constructor, with no setters; RStoreAdapter
 * reads its title and description for each row.
 */
package it.torlefen.model;

/**
 * One product of the store list.
 */
public class StoreItem {

    private String id;
    private String title;
    private String description;
    private boolean purchased;

    public StoreItem(String id, String title, String description, boolean purchased) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.purchased = purchased;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
