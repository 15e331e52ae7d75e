/*
 * Holds a named recipe with ingredient and process text. The setters trim their input, equals and
 * hashCode compare all three fields with null treated as a value, copy makes a new Message with
 * the same field references, and compareTo orders by name from high to low.
 */
package it.torlefen.model;

import java.io.Serializable;

public class Message implements Comparable<Message>, Serializable {


    private String name;
    private String ingredients;

    private String process;


    public String getName() {
        return name;
    }

    /**
     * Trims before storing; a null argument throws NullPointerException, so no setter can store
     * null.
     */
    public void setName(String name) {
        this.name = name.trim();
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients.trim();
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process.trim();
    }

    @Override
    public String toString() {
        return "Message{" +
                "process='" + process + '\'' +
                ", name='" + name + '\'' +
                ", ingredients='" + ingredients + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Message message = (Message) o;

        if (name != null ? !name.equals(message.name) : message.name != null) return false;
        if (ingredients != null ? !ingredients.equals(message.ingredients) : message.ingredients != null)
            return false;
        return process != null ? process.equals(message.process) : message.process == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (ingredients != null ? ingredients.hashCode() : 0);
        result = 31 * result + (process != null ? process.hashCode() : 0);
        return result;
    }

    /**
     * Assigns the fields directly, bypassing the trimming setters, so the copy equals this
     * message.
     */
    public Message copy(){
        Message message = new Message();
        message.name = name;
        message.ingredients = ingredients;
        message.process = process;

        return message;
    }

    /**
     * Reversed comparison: sorting "Americano" and "Bellini" puts "Bellini" first. A null name on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(Message o) {
        return o.name.compareTo(name);
    }
}
