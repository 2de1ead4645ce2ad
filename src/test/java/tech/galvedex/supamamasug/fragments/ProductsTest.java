package tech.galvedex.supamamasug.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tech.galvedex.supamamasug.AppTest;
import tech.galvedex.supamamasug.R;
import tech.galvedex.supamamasug.fragments.products.details.Products;

public class ProductsTest extends AppTest {

    @Test
    public void listsApprovedProductsOfTheCategory() {
        put("products/p1", "productName", "Tomatoes", "productPrice", "5000", "productDesc", "Fresh",
                "productOwner", "Bob", "category", "Vegetables", "category_sm", "veg", "mApproved", 1,
                "productImageUrl", Arrays.asList("file:a.png"));
        Products products = Robolectric.buildActivity(Products.class,
                new Intent(RuntimeEnvironment.getApplication(), Products.class).putExtra("category", "veg")).setup().get();
        idle();
        RecyclerView list = products.findViewById(R.id.fragment_demo_recycler_view);
        assertEquals(Collections.singletonList("Tomatoes"), column(list, R.id.name));
    }
}
