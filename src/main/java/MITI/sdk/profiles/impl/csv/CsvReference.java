/*
 * Holds one reference read from a model's CSV file: source and destination object identifiers in
 * one model, a link id, the source profile entity and the destination entity name. The nested
 * Reader turns each row into a CsvReference through build, tying every row to the model id and
 * source entity it was created with. Callers can mark a reference as processed once it has been
 * handled.
 */
package MITI.sdk.profiles.impl.csv;

import MITI.sdk.profiles.MIRProfileEntity;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.io.File;
import java.util.List;

public class CsvReference {
    /**
     * Column names that build looks up in each row.
     */
    private static final String SOURCE_ID = "SourceId";
    private static final String DESTINATION_ID = "DestinationId";
    private static final String LINK_ID = "LinkId";
    private static final String DESTINATION_ENTITY = "DestinationEntity";

    private ObjectIdentifier src;
    private ObjectIdentifier dst;
    private MIRProfileEntity srcEntity;
    private String dstEntity;
    private int linkId;
    /**
     * Starts false and can only be set, never cleared, through setProcessed.
     */
    private boolean processed;

    public CsvReference(ObjectIdentifier src, ObjectIdentifier dst, int linkId,
                            MIRProfileEntity srcEntity, String dstEntity) {
        this.src = src;
        this.dst = dst;
        this.linkId = linkId;
        this.srcEntity = srcEntity;
        this.dstEntity = dstEntity;
        processed = false;
    }

    /**
     * Reads the four columns as strings and parses the id columns with the reader's getInt. Both
     * identifiers take the given model id, so source and destination always lie in that model. For
     * example, SourceId 12 and DestinationId 40 in model 3 give identifiers with model 3 and
     * object ids 12 and 40.
     */
    public static CsvReference build(ProfiledCsvFileReader reader, List<String> row, int modelId, MIRProfileEntity srcEntity) {
        String srcIdFld = reader.getString(SOURCE_ID, row);
        String dstIdFld = reader.getString(DESTINATION_ID, row);
        String linkIdFld = reader.getString(LINK_ID, row);
        String dstEntityName = reader.getString(DESTINATION_ENTITY, row);

        ObjectIdentifier srcId = new ObjectIdentifier(modelId, reader.getInt(srcIdFld));
        ObjectIdentifier dstId = new ObjectIdentifier(modelId, reader.getInt(dstIdFld));
        int linkId = reader.getInt(linkIdFld);
        return new CsvReference(srcId, dstId, linkId, srcEntity, dstEntityName);
    }

    public static class Reader extends CsvFileTask<CsvReference> {
        private MIRProfileEntity srcEntity;

        public Reader(File file, int modelId, MIRProfileEntity srcEntity) {
            super(file, modelId);
            this.srcEntity = srcEntity;
        }

        /**
         * Uses the reader and model id inherited from CsvFileTask, together with the entity given
         * to this Reader.
         */
        protected CsvReference build(List<String> row) {
            return CsvReference.build(reader, row, modelId, srcEntity);
        }
    }

    public ObjectIdentifier getSrc() {
        return src;
    }

    public ObjectIdentifier getDst() {
        return dst;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed() {
        processed = true;
    }

    /**
     * Prints the source, an arrow, the destination and the link id in parentheses; a null end is
     * left out and the arrow stays.
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        if(src != null) {
            str.append(src.toString());
        }
        str.append(" -> ");
        if(dst != null) {
            str.append(dst.toString());
        }
        str.append(" (").append(linkId).append(")");
        return str.toString();
    }

    public int getLinkId() {
        return linkId;
    }

    public MIRProfileEntity getSrcEntity() {
        return srcEntity;
    }

    public String getDstEntity() {
        return dstEntity;
    }
}
