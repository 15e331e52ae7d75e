/*
 * Holds one cocktail as the server's JSON has it, mapped by Jackson through the @JsonProperty
 * names on the public fields. Properties the class does not know are skipped when reading, and
 * writing follows the listed property order. equals and hashCode cover the same ten fields, so two
 * records that differ only in stars, rank or insertdate count as one entry in a set or map.
 * toString prints all thirteen fields, the server-owned ones included.
 */
package it.torlefen.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;
import java.util.Objects;

/**
 * A cocktail record of the server. The JSON names are the server's column names, in the order
 * RemoteCocktailDTO reads them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({"id", "name", "ingredients", "process", "stars", "rank", "email", "username",
        "lang", "insertdate", "visible", "approved", "status"})
public class RemoteCocktail {

    @JsonProperty("id")
    public Long id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("ingredients")
    public String ingredients;
    @JsonProperty("process")
    public String process;
    // These are boxed Integers, so a missing or null value in the JSON stays null instead of
    // becoming 0.
    @JsonProperty("stars")
    public Integer stars;
    @JsonProperty("rank")
    public Integer rank;
    @JsonProperty("email")
    public String email;
    @JsonProperty("username")
    public String username;
    @JsonProperty("lang")
    public String lang;
    /**
     * Same text form as the server sends and RemoteCocktailDTO parses.
     */
    @JsonProperty("insertdate")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", locale = "it_IT")
    public Date insertdate;
    // Like stars and rank, these are boxed and stay null when the JSON leaves them out; equals
    // then compares the nulls.
    @JsonProperty("visible")
    public Integer visible;
    @JsonProperty("approved")
    public Integer approved;
    @JsonProperty("status")
    public Integer status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public Integer getStars() {
        return stars;
    }

    public void setStars(Integer stars) {
        this.stars = stars;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Date getInsertdate() {
        return insertdate;
    }

    public void setInsertdate(Date insertdate) {
        this.insertdate = insertdate;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Integer getApproved() {
        return approved;
    }

    public void setApproved(Integer approved) {
        this.approved = approved;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Compares the fields the app sets when it sends a cocktail (CocktailConverter and
     * RestManager.sentCocktail). Stars, rank and insert date belong to the server and are left
     * out.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference is equal without looking at any field.
        if (this == o) {
            return true;
        }
        // getClass is used instead of instanceof, so an instance of a subclass never equals a
        // RemoteCocktail, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RemoteCocktail that = (RemoteCocktail) o;
        // Objects.equals counts two nulls as equal, so two records that both lack an id still
        // match when the other nine fields agree. For example, two fresh objects with only the
        // same name set are equal.
        return Objects.equals(id, that.id)
                && Objects.equals(name, that.name)
                && Objects.equals(ingredients, that.ingredients)
                && Objects.equals(process, that.process)
                && Objects.equals(email, that.email)
                && Objects.equals(username, that.username)
                && Objects.equals(lang, that.lang)
                && Objects.equals(visible, that.visible)
                && Objects.equals(approved, that.approved)
                && Objects.equals(status, that.status);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects always give equal hashes;
        // inside Objects.hash a null field hashes as 0.
        return Objects.hash(id, name, ingredients, process, email, username, lang, visible, approved, status);
    }

    @Override
    public String toString() {
        // Stars, rank and insertdate are printed even though equals ignores them, so two equal
        // objects can print differently.
        return "RemoteCocktail{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", ingredients='" + ingredients + '\'' +
                ", process='" + process + '\'' +
                ", stars=" + stars +
                ", rank=" + rank +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", lang='" + lang + '\'' +
                ", insertdate=" + insertdate +
                ", visible=" + visible +
                ", approved=" + approved +
                ", status=" + status +
                '}';
    }
}
