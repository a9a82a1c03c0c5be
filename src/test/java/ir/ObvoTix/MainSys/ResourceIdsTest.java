/*
 * Checks that R's fields match the compiled resource table under Robolectric. Each field of R's
 * nested classes is looked up by name, and that lookup must give the field's id. Its id is also
 * looked up, and that lookup must give back the same "type/name". Lookups the table cannot answer
 * are skipped, so a count of ids that resolved guards against a table that matches nothing.
 */
package ir.ObvoTix.MainSys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** R.java is the project's own: every compiled resource must carry the name and id it gives. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void compiledTableMatchesRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses())
			for (Field f : type.getDeclaredFields()) {
				int id = f.getInt(null);
				String name = type.getSimpleName() + "/" + f.getName();
				// getIdentifier returns 0 when the table has no such name, so the id is compared
				// only when the name is known.
				int byName = res.getIdentifier(f.getName(), type.getSimpleName(), "ir.ObvoTix.MainSys");
				if (byName != 0)
					assertEquals(name, id, byName);
				String atId = null;
				try {
					// An id missing from the table throws NotFoundException, which leaves atId
					// null so the field is neither checked nor counted.
					atId = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
				}
				if (atId != null) {
					assertEquals(Integer.toHexString(id), name, atId);
					found++;
				}
			}
		// At least 401 ids must have resolved; otherwise an almost empty table would pass.
		assertTrue(found > 400);
	}
}
