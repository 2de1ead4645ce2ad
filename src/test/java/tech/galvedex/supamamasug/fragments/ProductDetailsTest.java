/*
 * Checks that the product details screen shows the second sub-category row only when the product
 * has one. Two clothes products are seeded, sub_category_2 is set on b alone, and each product is
 * opened by its key and name so the row's visibility and text can be compared.
 */
package tech.galvedex.supamamasug.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import tech.galvedex.supamamasug.AppTest;
import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.Utils;
import tech.galvedex.supamamasug.fragments.products.details.ProductDetails;

/** The product's sub-category row. */
public class ProductDetailsTest extends AppTest {

    @Test
    public void theSubCategoryRowShowsOnlyWhenSet() {
        put(Utils.USERS_DB + "/u1", "email", ANN);
        item(Utils.PRODUCTS_DB + "/a", "Romper", "Grace Nakato", "clothes", 1, "file:a.png");
        item(Utils.PRODUCTS_DB + "/b", "Dress", "Joan Auma", "clothes", 1, "file:b.png");
        // Only b gets the field, so product a stands for the unset case.
        FirebaseDatabase.getInstance().getReference(Utils.PRODUCTS_DB + "/b/sub_category_2").setValue("Rompers");
        ProductDetails without = open(ProductDetails.class, "key", "a", "name", "Romper");
        // GONE, not INVISIBLE, is required, so the empty row must take no space in the layout.
        assertEquals(View.GONE, without.findViewById(R.id.sub_category_2_layout).getVisibility());

        ProductDetails with = open(ProductDetails.class, "key", "b", "name", "Dress");
        assertEquals(View.VISIBLE, with.findViewById(R.id.sub_category_2_layout).getVisibility());
        assertEquals("Rompers", text(with, R.id.sub_category_2));
    }
}
