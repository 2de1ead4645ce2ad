package tech.galvedex.supamamasug;

/**
 * Names of the database's top nodes.
 */
public class Utils {
    public static final String PRODUCTS_DB = "products";
    public static final String SERVICES_DB = "services";
    public static final String USERS_DB = "users";
    public static final String PARTNERS_DB = "partners";
}
