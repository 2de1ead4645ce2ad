/*
 * Seeds a signed-in user, one approved product and one approved service. It opens seven screens
 * with the extras each one needs, then clicks android.R.id.home on each. It asserts that each
 * screen is finishing, naming a failing screen by its simple class name.
 */
package tech.galvedex.supamamasug;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import tech.galvedex.supamamasug.fragments.products.details.ProductDetails;
import tech.galvedex.supamamasug.fragments.products.details.Products;
import tech.galvedex.supamamasug.fragments.services.details.ServiceDetails;
import tech.galvedex.supamamasug.fragments.services.details.Services;
import tech.galvedex.supamamasug.mysupa.RequestsRecieved;
import tech.galvedex.supamamasug.mysupa.RequestsSent;
import tech.galvedex.supamamasug.mysupa.SelectFriend;

/** The up arrow closes every screen. */
public class UpArrowTest extends AppTest {

    @Test
    public void theUpArrowClosesEveryScreen() {
        put(Utils.USERS_DB + "/u1", "email", ANN);
        item(Utils.PRODUCTS_DB + "/a", "Romper", "Grace Nakato", "clothes", 1, "file:a.png");
        item(Utils.SERVICES_DB + "/a", "Massage", "Joan Auma", "care", 1, "file:b.png");
        // All seven screens are opened before any is closed. The details screens look up key a,
        // which matches the seeded records, and the list screens use the seeded categories.
        Activity[] screens = {
                open(Products.class, "category", "clothes"), open(ProductDetails.class, "key", "a", "name", "Romper"),
                open(Services.class, "category", "care"), open(ServiceDetails.class, "key", "a", "name", "Massage"),
                open(SelectFriend.class), open(RequestsSent.class), open(RequestsRecieved.class)};
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
