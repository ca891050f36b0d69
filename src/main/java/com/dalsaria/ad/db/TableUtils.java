package com.dalsaria.ad.db;

/**
 * Table names of the classes that DatabaseHelper stores.
 */
public final class TableUtils {
    private TableUtils() {
    }

    /**
     * Example: com.dalsaria.ad.entity.AdInfoEntity gives com_dalsaria_ad_entity_AdInfoEntity.
     */
    public static String getTableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }
}
