package MITI.sdk.profiles.impl.csv;

import MITI.sdk.MIRStoreType;

import java.io.File;
import java.util.List;

/**
 * A ModelInfo as read from a file
 */
public class CsvModelInfo {

    private static final String MODEL_ID = "ModelId";
    private static final String PROFILE_ID = "ProfileId";
    private static final String CHECKSUM = "Checksum";
    private static final String IS_CONNECTION = "IsConnection";
    private static final String STORE_TYPE = "StoreType";
    private static final String SYSTEM_TYPE = "SystemType";
    private int modelId;
    private int profileId;
    private String checksum;
    private boolean isConnection;
    private byte storeType;
    private String systemType;


    /**
     * Class to read Model infos from file
     */
    public static class Reader extends CsvFileTask<CsvModelInfo> {

        /**
         * Construct a reader from a file
         *
         * @param file The csv file
         */
        public Reader(File file) {
            // Model info files have no default model id, so the display name is just the file
            // name.
            super(file, -1);
        }

        /**
         * Build Model info from file.
         *
         * @param line The csv line
         * @return A Csv Model info object
         */
        @Override
        protected CsvModelInfo build(List<String> line) {
            return CsvModelInfo.build(reader, line);
        }
    }


    /**
     * Construct a Model info
     */
    public CsvModelInfo(int modelId, int profileId, String checksum, boolean isConnection, byte storeType, String systemType) {
        this.modelId = modelId;
        this.profileId = profileId;
        this.checksum = checksum;
        this.isConnection = isConnection;
        this.storeType = storeType;
        this.systemType = systemType;

    }


    /**
     * Build from a csv line
     */
    public static CsvModelInfo build(ProfiledCsvFileReader reader, List<String> line) {
        String modelIdS = reader.getString(MODEL_ID, line);
        String profileIdS = reader.getString(PROFILE_ID, line);
        String checksum = reader.getString(CHECKSUM, line);
        // Boolean.valueOf is true only for "true" in any case. A missing column or any other text
        // gives false.
        boolean isConnection = Boolean.valueOf(reader.getString(IS_CONNECTION, line));
        String storeTypeS = reader.getString(STORE_TYPE, line);
        String systemType = reader.getString(SYSTEM_TYPE, line);
        // The store type stays 0 when the column is absent.
        byte storeType = 0;
        // Only null is skipped here, so an empty string still goes to parseCppString.
        if (storeTypeS != null) {
            storeType = MIRStoreType.parseCppString(storeTypeS);
        }
        // Unlike lineage rows, there is no default here. Both ids go straight to getInt, whatever
        // it does with a missing or empty value.
        return new CsvModelInfo(reader.getInt(modelIdS), reader.getInt(profileIdS), checksum, isConnection, storeType, systemType);
    }

    /**
     * Get the model id
     *
     * @return The model id
     */
    public int getModelId() {
        return modelId;
    }

    /**
     * Get the profile id
     *
     * @return The profile id
     */
    public int getProfileId() {
        return profileId;
    }

    /**
     * Get the checksum
     *
     * @return The checksum
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Returns the isConnection
     *
     * @return the boolean
     */
    public boolean isConnection() {
        return isConnection;
    }

    /**
     * Get the store type
     *
     * @return the store type
     */
    public byte getStoreType() {
        return storeType;
    }

    /**
     * Get the system type
     *
     * @return the system type
     */
    public String getSystemType() {
        return systemType;
    }

}
