/*
 * Creates an identity object for a model object, choosing its class by naming convention: the
 * object's simple class name plus "Identity" in this package. If no such class exists, report
 * items get MIRReportItemIdentity and all others get MIRObjectIdentity. The chosen class is cached
 * by element type in a list of fixed size.
 */
package MITI.sdk.profiles.impl.memory.id;

import MITI.sdk.MIRObject;
import MITI.sdk.MIRReportItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;

public class MIRObjectIdentityFactory {

	/**
	 * The cache has MAX_KNOWN_TYPE+1 slots, one per element type from 0 to this bound.
	 */
	private static final int MAX_KNOWN_TYPE=373;
	private static final ArrayList<Class<? extends MIRObjectIdentity>> identityClasses =
			new ArrayList<Class<? extends MIRObjectIdentity>>(Collections.nCopies(MAX_KNOWN_TYPE+1,(Class<? extends MIRObjectIdentity> ) null));
	
	@SuppressWarnings("unchecked")
	private static Class<? extends MIRObjectIdentity> getIdentityClass(MIRObject mirobj)
	{
		Class<? extends MIRObjectIdentity> clazz = identityClasses.get(mirobj.getElementType());

		if (clazz == null)
		{
			try {
				clazz = Class.forName(MIRObjectIdentity.class.getPackage().getName()+"."+mirobj.getClass().getSimpleName()+"Identity").asSubclass(MIRObjectIdentity.class);
			} catch (ClassNotFoundException e) {}

			if (clazz==null)
			{
				if(mirobj instanceof MIRReportItem)
					clazz=MIRReportItemIdentity.class;
				else
					clazz=MIRObjectIdentity.class;
			}

			// Because the cache is keyed by element type, every later object of that type gets the
			// class chosen for the first one seen.
			identityClasses.set(mirobj.getElementType(), clazz);
		}


		return clazz;
	}
	
	/**
	 * Needs an accessible no-argument constructor; any reflection failure gives null.
	 */
	public static MIRObjectIdentity getIdentity(MIRObject mirobj)
	{
		MIRObjectIdentity id=null;

		try {
			id = getIdentityClass(mirobj).getDeclaredConstructor().newInstance();
		} catch (IllegalAccessException | IllegalArgumentException | InstantiationException | InvocationTargetException
				| NoSuchMethodException | SecurityException e) {}
		return id;
	}
}
