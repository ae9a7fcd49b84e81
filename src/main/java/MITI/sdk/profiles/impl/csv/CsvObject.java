/*
 * Turns one CSV data row into a model object. The nested Reader hands each row to build, which
 * reads the id, parent, link, sequence and name columns, creates the ObjectDefinition and parent
 * identifier, and then calls the constructor. The constructor resolves the optional link id and a
 * native id. It also keeps the row and its ProfiledCsvFileReader, so that getHeader and
 * buildAttributes can read the remaining columns later.
 */
package MITI.sdk.profiles.impl.csv;

import MITI.sdk.MIR_Object;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileProperty;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.ObjectDefinition;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CsvObject
{
    private static final String ID = "ObjectId";
    private static final String PARENT_ID = "ParentId";
    private static final String LINK_ID = "LinkId";
    private static final String SEQUENCE = "SequenceNumber";
    private static final String NAME = "Name";
    private static final int NAME_POSITION = 4;
    
    private static final String NATIVE_ID = "NativeId";
    
    private ObjectDefinition objDef;
    private MIRProfileEntity entity;
    private ObjectIdentifier parent;
    private List<String> row;
    private ProfiledCsvFileReader reader;
    
    
    private Integer linkId;
    private long sequence;
    private String nativeId;
    
    /**
     * Row reader for one object file; every row it yields is typed by the single profile entity
     * given at construction.
     */
    public static class Reader extends CsvFileTask<CsvObject>
    {
        private MIRProfileEntity entity;
        
        public Reader(File file, int modelId, MIRProfileEntity entity)
        {
            super(file, modelId);
            this.entity = entity;
        }

        @Override
        protected CsvObject build(List<String> row)
        {
            // The reader and modelId used here are inherited from CsvFileTask, so each row is
            // parsed against that task's header and model.
            return CsvObject.build(reader, row, modelId, entity);
        }
    }
    
    public CsvObject(ObjectDefinition objDef, MIRProfileEntity entity, ObjectIdentifier parent, String linkId, long sequence, List<String> row, ProfiledCsvFileReader reader)
    {
        this.objDef = objDef;
        this.entity = entity;
        this.parent = parent;
        this.linkId = null;
        // An empty LinkId cell is treated like a missing one, leaving linkId null so that
        // CsvProfileLinks.get returns no link for this object.
        if(linkId != null && linkId.isEmpty() == false)
        {
            this.linkId = reader.getInt(linkId);
        }
        this.sequence = sequence;
        this.row = row;
        this.reader = reader;
        this.nativeId = reader.getString(NATIVE_ID, row);

        // When the row has no NativeId value, the object type selects which profile attribute to
        // use, ELEMENT_NATIVEID or NOTE_NATIVEID; nativeId stays null if neither type test matches
        // or the entity has no such attribute.
        if(this.nativeId == null)
        {
            final short TYPE = objDef.getObjectType();
            MIRProfileProperty nativeNameAttr = null;
            
            if(MIR_Object.isInstanceOf(TYPE, (short) 0))
            {
                nativeNameAttr = entity.getProfileAttribute(ELEMENT_NATIVEID);
            }
            else if(MIR_Object.isInstanceOf(TYPE, (short) 1))
            {
                nativeNameAttr = entity.getProfileAttribute(NOTE_NATIVEID);
            }
            
            if(nativeNameAttr != null)
            {
                // The attribute's name doubles as the header of the column to read from this row.
                this.nativeId = reader.getString(nativeNameAttr.getName(), row);
            }
        }
    }
    
    public static CsvObject build(ProfiledCsvFileReader reader, List<String> row, int modelId, MIRProfileEntity entity)
    {
        String id = reader.getString(ID, row);
        String parentId = reader.getString(PARENT_ID, row);
        String linkId = reader.getString(LINK_ID, row);
        String sequence = reader.getString(SEQUENCE, row);
        String name = reader.getString(NAME, row);

        int objectId = reader.getInt(id);
        // Without an entity the object type becomes -1.
        short type = (short) ((entity != null) ? entity.getElementType():-1);
        
        ObjectDefinition objDef = new ObjectDefinition(modelId, objectId, type, name);

        ObjectIdentifier parent = null;
        // An empty or missing ParentId leaves parent null.
        if(parentId != null && parentId.isEmpty() == false)
        {
            // The object whose id is 1 ignores the parsed ParentId and gets an identifier built
            // from 0 and the model id; every other object points to its parent id within the same
            // model.
            if(objDef.getObjectId() == 1)
            {
                parent = new ObjectIdentifier(0, modelId);
            }
            else
            {
                parent = new ObjectIdentifier(modelId, reader.getInt(parentId));
            }
        }
        // The sequence cell is parsed with reader.getInt and widened to the long field.
        return new CsvObject(objDef, entity, parent, linkId, reader.getInt(sequence), row, reader);
    }

    public ObjectDefinition getObjectDefinition()
    {
        return objDef;
    }
    
    public MIRProfileEntity getEntity()
    {
        return entity;
    }

    public ObjectIdentifier getParent()
    {
        return this.parent;
    }

    public CsvHeader getHeader()
    {
        return this.reader.getHeader();
    }

    private static final AttributeIdentifier ELEMENT_NATIVEID = new AttributeIdentifier((short) 206);
    private static final AttributeIdentifier NOTE_NATIVEID = new AttributeIdentifier((short) 496);
    public String getNativeId()
    {
        return this.nativeId;
    }

    @Override
    public String toString()
    {
        return this.objDef.toString();
    }

    public long getSequence()
    {
        return this.sequence;
    }

    public AttributeValue[] buildAttributes()
    {
        List<AttributeValue> attrValues = new ArrayList<AttributeValue>();
        
        // Attribute columns begin at header index NAME_POSITION; for a header of six names,
        // indices 4 and 5 become two AttributeValue entries named after their columns, while a
        // header of four or fewer names gives an empty array.
        List<String> names = getHeader().getNames();
        int count = names.size();
        if(count > NAME_POSITION)
        {
            for(int i = NAME_POSITION; i < count; i++)
            {
                String name = names.get(i);
                // The value is looked up by column name in the stored row, using the same reader
                // that parsed it.
                String value = reader.getString(name, row);
                
                AttributeValue attrValue = new AttributeValue();
                attrValue.setName(name);
                attrValue.setValue(value);
                attrValues.add(attrValue);
            }
        }
        return attrValues.toArray(new AttributeValue[attrValues.size()]);
    }

    public Integer getLinkId()
    {
        return this.linkId;
    }
}
