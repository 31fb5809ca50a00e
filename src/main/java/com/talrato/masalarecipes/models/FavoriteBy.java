/*
 * Declares an empty model class with no fields or methods.
 */
package com.talrato.masalarecipes.models;

public class FavoriteBy {
}
