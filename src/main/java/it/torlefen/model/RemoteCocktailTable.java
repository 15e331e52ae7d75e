/*
 * Jackson-mapped table holding a list of column names and a list of records, each a list of
 * strings; JSON properties other than these two are ignored.
 */
package it.torlefen.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RemoteCocktailTable implements Serializable {

    @JsonProperty("columns")
    public ArrayList<String> columns;

    @JsonProperty("records")
    public ArrayList<ArrayList<String>> records;
}
