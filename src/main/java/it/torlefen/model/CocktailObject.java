package it.torlefen.model;

/**
 * One cocktail row, from any of the cocktail tables. Which fields are filled depends on the table
 * it was read from (see CType): the recipe tables fill rating, image, abv, calories, glass and
 * categories; my cocktails fill online, idOnline, approved, insertdate and username; online
 * cocktails fill rating, image, abv, calories, email, username, language, approved and insertdate.
 */
public class CocktailObject {

    private Long id;
    private String name;
    private String ingredients;
    private String process;
    private int favorite;
    private Integer rating;
    private String imageName;
    private String abv;
    private String calories;
    private String glass;
    private String categories;

    // 0 not shared, 1 shared as private, 2 shared as public
    private int online;
    private Long idOnline;
    private int approved;
    // milliseconds since the epoch
    private Long insertdate;
    private String username;
    private String email;
    private String language;

    public CocktailObject() {
    }

    public CocktailObject(String name, String ingredients, String process) {
        this.name = name;
        this.ingredients = ingredients;
        this.process = process;
    }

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

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getAbv() {
        return abv;
    }

    public void setAbv(String abv) {
        this.abv = abv;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getGlass() {
        return glass;
    }

    public void setGlass(String glass) {
        this.glass = glass;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public Long getIdOnline() {
        return idOnline;
    }

    public void setIdOnline(Long idOnline) {
        this.idOnline = idOnline;
    }

    public int getApproved() {
        return approved;
    }

    public void setApproved(int approved) {
        this.approved = approved;
    }

    public Long getInsertdate() {
        return insertdate;
    }

    public void setInsertdate(Long insertdate) {
        this.insertdate = insertdate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The value picks the table: the recipes of the current language, my cocktails or the online
     * ones.
     */
    public enum CType {
        LOCAL(0), MINE(1), ONLINE(2);

        private final int value;

        CType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
