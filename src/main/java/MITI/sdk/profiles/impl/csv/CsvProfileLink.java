/*
 * Holds one row of the profile-link CSV file: the link id, owning profile id, source entity, group
 * and role names, aggregation flag and path. The nested Reader passes each row to build, and the
 * constructor reads every column at once. CsvProfileLinks then indexes the results by id, so
 * objects can find their link through their LinkId. Only the source entity can be changed after
 * construction.
 */
package MITI.sdk.profiles.impl.csv;

import java.io.File;
import java.util.List;

public class CsvProfileLink
{
    private static final String LINK_ID = "Id";
    private static final String PROFILE_ID = "ProfileId";
    private static final String SRC_ENTITY = "SourceEntity";
    private static final String GROUP_NAME = "GroupName";
    private static final String ROLE_NAME = "RoleName";
    private static final String AGGREGATION = "Aggregation";
    private static final String LINK_PATH = "Path";
    
    private int id;
    private int profileId;
    private String srcEntity;
    private String groupName;
    private String roleName;
    private boolean aggregation;
    private String path;
    
    public static class Reader extends CsvFileTask<CsvProfileLink>
    {
        public Reader(File file)
        {
            // Link files belong to no model, so -1 is passed as the model id.
            super(file, -1);
        }

        @Override
        protected CsvProfileLink build(List<String> row)
        {
            return CsvProfileLink.build(reader, row);
        }
    }
    
    public CsvProfileLink(ProfiledCsvFileReader reader, List<String> row)
    {
        this.id = reader.getInt(reader.getString(LINK_ID, row));
        this.profileId = reader.getInt(reader.getString(PROFILE_ID, row));
        this.srcEntity = reader.getString(SRC_ENTITY, row);
        this.groupName = reader.getString(GROUP_NAME, row);
        this.roleName = reader.getString(ROLE_NAME, row);
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other text,
        // or a null cell, gives false.
        this.aggregation = Boolean.valueOf(reader.getString(AGGREGATION, row));
        this.path = reader.getString(LINK_PATH, row);
    }
    
    public static CsvProfileLink build(ProfiledCsvFileReader reader, List<String> row)
    {
        return new CsvProfileLink(reader, row);
    }

    public int getId()
    {
        return this.id;
    }
    
    public int getProfileId()
    {
        return this.profileId;
    }

    public String getSrcEntity()
    {
        return this.srcEntity;
    }

    /**
     * The only setter; it lets a caller replace the source entity that was read from the file.
     */
    public void setSrcEntity(String srcEntity)
    {
        this.srcEntity = srcEntity;
    }
    
    /**
     * Gets the groupName.
     * @return the groupName.
     */
    public String getGroupName()
    {
        return this.groupName;
    }

    /**
     * Gets the roleName.
     * @return the roleName.
     */
    public String getRoleName()
    {
        return this.roleName;
    }

    public boolean isAggregation()
    {
        return this.aggregation;
    }
    
    /**
     * Gets the path.
     * @return the path.
     */
    public String getPath()
    {
        return this.path;
    }
    
    @Override
    public String toString()
    {
        // Joins the fields with commas in column order but leaves out the link id; null fields
        // appear as "null".
        StringBuilder sb = new StringBuilder();
        
        sb.append(this.profileId).append(",");
        sb.append(this.srcEntity).append(",");
        sb.append(this.groupName).append(",");
        sb.append(this.roleName).append(",");
        sb.append(this.aggregation).append(",");
        sb.append(this.path);
        
        return sb.toString();
    }

}
