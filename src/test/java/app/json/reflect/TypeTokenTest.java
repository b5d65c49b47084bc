/*
 * Checks that TypeToken captures the type argument of an anonymous subclass. Tokens for the same
 * type must be equal with equal hash codes, whether built by subclassing, by get() or by
 * getFromType().
 */
package app.json.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import org.junit.Test;

public class TypeTokenTest {

    @Test
    public void tokensOfTheSameTypeAreEqual() {
        TypeToken<List<String>> list = new TypeToken<List<String>>() {};
        assertEquals(List.class, list.getRawType());
        assertEquals("java.util.List<java.lang.String>", list.getType().getTypeName());
        assertEquals(list, TypeToken.getFromType(list.getType()));
        assertEquals(list.hashCode(), TypeToken.getFromType(list.getType()).hashCode());
        assertEquals(TypeToken.get(String.class), new TypeToken<String>() {});
        assertEquals(TypeToken.get(String.class).hashCode(), new TypeToken<String>() {}.hashCode());
        // Type arguments count: a list of strings is not a list of integers.
        assertNotEquals(list, new TypeToken<List<Integer>>() {});
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void rawTokenLacksItsTypeParameter() {
        // A raw anonymous subclass has no type argument to read, so construction throws.
        RuntimeException error = assertThrows(RuntimeException.class, () -> new TypeToken() {});
        assertEquals("Missing type parameter.", error.getMessage());
    }
}
