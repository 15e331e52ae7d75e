package it.torlefen.model;

/**
 * The app user, held by CocktailApplication.
 */
public class User {
}
