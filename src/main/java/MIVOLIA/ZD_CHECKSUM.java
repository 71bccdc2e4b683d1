package MIVOLIA;

import HTTP_URL.Igicu;

/**
 * Sends a batch of transactions to the cloud (Cercle) under the given TAG.
 */
public class ZD_CHECKSUM {

    public static String KoherezaKuIgicu(String dbname, String TAG, String xml) throws Exception {
        return Igicu.kohereza(TAG, dbname, xml);
    }
}
