package MITI.sdk.profiles.impl.csv;

import MITI.sdk.profiles.ProfileLink;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.io.File;
import java.util.List;

/**
 * A Lineage link as read from a file
 */
public class CsvLineage {

    private static final String SOURCE_MODEL_ID = "SourceModelId";
    private static final String SOURCE_ID = "SourceObjectId";
    private static final String DESTINATION_MODEL_ID = "DestinationModelId";
    private static final String DESTINATION_ID = "DestinationObjectId";
    private static final String TYPE = "Type";
    private static final String TR_MODEL_ID = "TransformationModelId";
    private static final String TR_OBJECT_ID = "QueryId";
    private ObjectIdentifier src;
    private ObjectIdentifier dst;
    private ProfileLink.LINK_TYPE type;
    private ObjectIdentifier dbOp;
    private ObjectIdentifier tr;


    /**
     * Class to read Lineage from file
     */
    public static class Reader extends CsvFileTask<CsvLineage> {
        /**
         * When true, links are typed as summary lineage and no transformation is read.
         */
        private boolean forSummary;

        /**
         * Construct a reader from a file
         *
         * @param file The csv file
         */
        public Reader(File file, int modelId, boolean forSummary) {
            super(file, modelId);
            this.forSummary = forSummary;
        }

        /**
         * Build Lineage from file.
         *
         * @param line The csv line
         * @return A Csv Lineage object
         */
        @Override
        protected CsvLineage build(List<String> line) {
            // The task's modelId is the default model id for rows whose model id columns are
            // empty.
            return CsvLineage.build(reader, line, modelId, forSummary);
        }
    }


    /**
     * Construct a Lineage link
     */
    public CsvLineage(ObjectIdentifier src, ObjectIdentifier dst, ProfileLink.LINK_TYPE type, ObjectIdentifier dbOp, ObjectIdentifier tr) {
        this.src = src;
        this.dst = dst;
        this.type = type;
        this.dbOp = dbOp;
        this.tr = tr;
    }


    /**
     * Build from a csv line
     */
    public static CsvLineage build(ProfiledCsvFileReader reader, List<String> line, int modelId, boolean summary) {
        String typeName = reader.getString(TYPE, line);
        ObjectIdentifier src = readObjectIdentifier(reader, line, SOURCE_MODEL_ID, SOURCE_ID, modelId);
        ObjectIdentifier dst = readObjectIdentifier(reader, line, DESTINATION_MODEL_ID, DESTINATION_ID, modelId);
        ObjectIdentifier dbOp = null;

        ObjectIdentifier tr;
        // Summary rows carry no transformation, so those columns are not read and tr stays null.
        if (summary) {
            tr = null;
        } else {
            tr = readObjectIdentifier(reader, line, TR_MODEL_ID, TR_OBJECT_ID, modelId);
        }
        // Resolved after both identifiers, so an unknown code still yields a link with a null type
        // rather than an error.
        ProfileLink.LINK_TYPE type = fromShortName(typeName, summary);
        return new CsvLineage(src, dst, type, dbOp, tr);
    }

    /**
     * Get LINK TYPE from shortcode of a LINK Type
     *
     * @param type The short code of the link TYPE
     * @return The LINK_TYPE or null
     */
    private static ProfileLink.LINK_TYPE fromShortName(String type, boolean summary) {
        ProfileLink.LINK_TYPE res;
        // The constant comes first, so a null or missing type falls through to null. Matching is
        // case-sensitive, so "D" gives null.
        if ("d".equals(type)) {
            res = summary ? ProfileLink.LINK_TYPE.SUMMARY_LINEAGE : ProfileLink.LINK_TYPE.DATA_LINEAGE;
        } else if ("c".equals(type)) {
            res = summary ? ProfileLink.LINK_TYPE.SUMMARY_CONTROL_LINEAGE : ProfileLink.LINK_TYPE.CONTROL_LINEAGE;
        } else if ("s".equals(type)) {
            res = ProfileLink.LINK_TYPE.STITCHING;
        } else if ("e".equals(type)) {
            res = ProfileLink.LINK_TYPE.SEMANTIC_LINK;
        } else {
            res = null;
        }
        return res;
    }


    /**
     * Read ObjectIdentifier.
     *
     * @param reader         The csv reader
     * @param line           The csv line
     * @param modelKey       The column holding the model id
     * @param objectKey      The column holding the object id
     * @param defaultModelId The model id used when the column is empty
     * @return The identifier, or null if the model id or object id is missing
     */
    private static ObjectIdentifier readObjectIdentifier(ProfiledCsvFileReader reader, List<String> line, String modelKey, String objectKey, int defaultModelId) {
        String modelIdS = reader.getString(modelKey, line);
        String objectIdS = reader.getString(objectKey, line);
        int modelId;
        // An absent or empty model id falls back to the default. With a default of -1 the
        // identifier ends up null.
        if (modelIdS != null && !modelIdS.isEmpty()) {
            modelId = reader.getInt(modelIdS);
        } else {
            modelId = defaultModelId;
        }

        int objectId;
        if (objectIdS != null && !objectIdS.isEmpty()) {
            objectId = reader.getInt(objectIdS);
        } else {
            objectId = -1;
        }
        ObjectIdentifier identifier = null;
        // -1 marks a missing id. For example, model 3 with an empty object id gives null, and a
        // column that really holds -1 is treated the same way.
        if (modelId != -1 && objectId != -1) {
            identifier = new ObjectIdentifier(modelId, objectId);
        }
        return identifier;
    }

    /**
     * Returns the source
     */
    public ObjectIdentifier getSource() {
        return src;
    }

    /**
     * Returns the destination
     */
    public ObjectIdentifier getDestination() {
        return dst;
    }

    /**
     * Returns the link type
     */
    public ProfileLink.LINK_TYPE getType() {
        return type;
    }

    /**
     * Returns the database operation
     */
    public ObjectIdentifier getDatabaseOperation() {
        return this.dbOp;
    }

    /**
     * Returns the transformation
     */
    public ObjectIdentifier getTransformation() {
        return this.tr;
    }

}
