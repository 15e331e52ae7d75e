/*
 * Builds the JSON the server sends (a fixed column list plus positional record arrays), parses it
 * with Jackson into the transfer object, and converts that to model cocktails. Values are taken by
 * column position. Names, ingredients, process and username are restyled, while numbers and the
 * date are parsed from strings. The tests cover full records, all-null records, a date in another
 * format, a blank username and empty records.
 */
package it.torlefen.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.List;

import it.torlefen.model.RemoteCocktail;

@RunWith(RobolectricTestRunner.class)
public class RemoteCocktailDTOTest {

    /**
     * Only the records are varied; the column order is fixed here, and the positions in each
     * record follow it.
     */
    private static List<RemoteCocktail> parse(String records) throws Exception {
        String json = "{\"cocktails_users\":{\"columns\":[\"id\",\"name\",\"ingredients\",\"process\",\"stars\",\"rank\","
                + "\"email\",\"username\",\"lang\",\"insertdate\",\"visible\",\"approved\",\"status\"],\"records\":" + records + "}}";
        return new ObjectMapper().readValue(json, RemoteCocktailDTO.class).buildRemoteCocktail();
    }

    @Test
    public void recordIsReadByPositionAndStyled() throws Exception {
        // The ingredients "gin - blue CURACAO - lime" split on dashes into lines, each capitalised
        // with the rest in lower case.
        RemoteCocktail c = parse("[[\"7\",\"blue SKY\",\"gin - blue CURACAO - lime\",\"shake well\",\"4\",\"12\","
                + "\"abc\",\"mario\",\"it\",\"2024-03-05 14:30:00\",\"1\",\"0\",\"0\"]]").get(0);

        assertEquals(Long.valueOf(7), c.getId());
        assertEquals("Blue Sky", c.getName());
        assertEquals("Gin \nBlue curacao \nLime", c.getIngredients());
        assertEquals("Shake well", c.getProcess());
        assertEquals("Mario", c.getUsername());
        assertEquals(Integer.valueOf(4), c.getStars());
        assertEquals(Integer.valueOf(12), c.getRank());
        assertEquals("abc", c.getEmail());
        assertEquals("it", c.getLang());
        // The expected value uses GregorianCalendar, whose months count from 0, in the default
        // time zone, matching the "yyyy-MM-dd HH:mm:ss" text.
        assertEquals(new GregorianCalendar(2024, 2, 5, 14, 30, 0).getTime(), c.getInsertdate());
        assertEquals(Integer.valueOf(1), c.getVisible());
        assertEquals(Integer.valueOf(0), c.getApproved());
        assertEquals(Integer.valueOf(0), c.getStatus());
    }

    @Test
    public void nullsAndBadDatesLeaveFieldsUnsetButKeepTheRecord() throws Exception {
        // The first record has nothing but an id. The second has a date written in words, which
        // does not parse.
        List<RemoteCocktail> list = parse("[[\"1\",null,null,null,null,null,null,null,null,null,null,null,null],"
                + "[\"2\",\"negroni\",\"gin\",\"stir\",null,null,null,null,\"en\",\"5 March 2024\",null,null,null]]");

        // A field that cannot be read stays null, and the record is kept instead of dropped.
        assertEquals(2, list.size());
        RemoteCocktail empty = list.get(0);
        assertNull(empty.getName());
        assertNull(empty.getStars());
        assertNull(empty.getRank());
        assertNull(empty.getInsertdate());
        assertNull(empty.getVisible());
        assertNull(empty.getApproved());
        assertNull(empty.getStatus());
        RemoteCocktail badDate = list.get(1);
        assertEquals("Negroni", badDate.getName());
        assertNull(badDate.getInsertdate());

        // An empty records array gives null, not an empty list.
        assertNull(parse("[]"));
    }

    @Test
    public void blankUserNameBecomesNone() throws Exception {
        // A username made only of a blank becomes null.
        assertNull(parse("[[\"3\",\"negroni\",\"gin\",\"stir\",null,null,null,\" \",\"en\",null,null,null,null]]").get(0).getUsername());
    }
}
