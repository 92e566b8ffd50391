package sk.zalriro.kassandra.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.util.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PluProviderTest {

	@Test
	public void findsPluByEanInTheDatabaseTheAppBuildsAtStart() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		try {
			PluProvider provider = new PluProvider(db);
			Plu plu = new Plu();
			plu.setId(100L);
			plu.setCashdeskId(1L);
			plu.setPluCategoryId(1L);
			plu.setCode(100);
			plu.setName("Espresso");
			plu.setUnitPrice(new BigDecimal("1.50"));
			plu.setEan("8581234567890");
			provider.storePlu(plu);

			assertEquals("Espresso", provider.getPluViaEan("8581234567890").getName());
			assertNull(provider.getPluViaEan("0000000000000"));
		} finally {
			db.close();
		}
	}
}
