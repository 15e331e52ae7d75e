/*
 * Serializable holder for an int item array and two string values that start as "0".
 */
package it.torlefen.model;

import java.io.Serializable;

public class AlcoholTest implements Serializable {
    public int[] itemList;
    public String cocktailNumberString = "0";
    public String alcoholConsumedString = "0";
}
