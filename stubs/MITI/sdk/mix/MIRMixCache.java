/* Stand-in for the SDK's mix cache: a folder of saved models (Java serialization), 0.mir for the root model
 * (a directory structure model or a lone model) and <content object id>.mir for the model of each content. */
package MITI.sdk.mix;

import MITI.MIRException;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;
import MITI.sdk.MIR_Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MIRMixCache {

	private final File folder;

	public MIRMixCache(File folder) {
		this.folder = folder;
	}

	/** Saves a root model and the model of each of its contents. */
	public void save(MIRModel model) throws MIRException {
		folder.mkdirs();
		for (MIRContent content : getContents(model)) {
			if (content.getModel() != null) {
				write(content.getModel(), getFile(content));
			}
		}
		write(model, new File(folder, "0.mir"));
	}

	/** Reads the saved root model. */
	public MIRModel getModel() throws MIRException {
		return read(new File(folder, "0.mir"));
	}

	/** Attaches the saved model of a content that has none; tells whether the content has a model. */
	public boolean load(MIRContent content) throws MIRException {
		if (content.getModel() == null && getFile(content).isFile()) {
			content.setModel(read(getFile(content)));
		}
		return content.getModel() != null;
	}

	/** Detaches the model of a content when it can be read back. */
	public void unload(MIRContent content) {
		if (getFile(content).isFile()) {
			content.setModel(null);
		}
	}

	private File getFile(MIRContent content) {
		return new File(folder, content.getObjectId() + ".mir");
	}

	private static List<MIRContent> getContents(MIRModel model) {
		final List<MIRContent> contents = new ArrayList<MIRContent>();
		model.depthTraversal(new MIR_Object.MIRTraversalOperation() {
			public boolean traverse(MIRObject object) {
				return !(object instanceof MIRContent);
			}

			public void pre_process(MIRObject object, boolean traverseToNext) {
				if (object instanceof MIRContent) {
					contents.add((MIRContent) object);
				}
			}

			public void post_process(MIRObject object) {
			}
		});
		return contents;
	}

	private static void write(MIRModel model, File file) throws MIRException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(model);
		} catch (IOException e) {
			throw new MIRException("Cannot save " + file + ": " + e.getMessage(), e);
		}
	}

	private static MIRModel read(File file) throws MIRException {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (MIRModel) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new MIRException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}
}
