package lansafen;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * LansaFen saves its data as a DOM object.
 * Contains all neccesary enteries
 * 
 */
public class LansaFenDatabase 
{
	private Document doc;
	private LansaFenConfig config;
    private DocumentFactory docFactory = new DocumentFactory();
	/*
	 * C-TOR
	 * only for Creating fresh instance.
	 */
	public LansaFenDatabase()
	{
		// A fresh document has no PROPERTIES, so the config keeps its field defaults.
		doc = createDefDocument();
		config = new LansaFenConfig(doc);
		config.setWasEdited(false);
	}
	/*
	 * Using Document
	 * Usually called when list is loading ...
	 * Only Using entry point to load the database.
	 */
	public LansaFenDatabase(Document doc)
	{
		this.doc = doc;
		config = new LansaFenConfig(doc);
		// Loading is not an edit, whatever the config's setters reported while parsing.
		config.setWasEdited(false);
	}
	public void setWasEdited(boolean val)
	{
		config.setWasEdited(val);
	}
	public boolean wasEdited()
	{
		return config.wasEdited();
	}
	/**
	 * Method createDefDocument.
	 * 
	 * @return Document
	 */
	private Document createDefDocument() {

		return docFactory.createDocument(docFactory.createElement("LansaFen"));
	}
	public Element getUserData()
	{
		Element root = doc.getRootElement();
		// Root itself may be the user data item;
		// otherwise look for the item inside <TreeData/>
		if (root.attributeValue("name")!=null && root.attributeValue("name").compareTo("root")==0)
			return root;
		Element itemElement  = root.element("TreeData");
		if (itemElement != null)
		{
			// Check if item exists
			itemElement = itemElement.element("item");
			// Only the first item child is checked; later items are never looked at.
			if (itemElement != null && itemElement.attributeValue("name")!=null && itemElement.attributeValue("name").compareTo("root")==0)
				return itemElement;
		}
		return null;
	}
	public void setUserData(Element data)
	{
		// A root that is itself the user data gives way to a fresh LansaFen root.
		if (getUserData()==doc.getRootElement())
			doc.setRootElement(docFactory.createElement("LansaFen"));
		// Detached first so TreeData never holds two root items.
		if (getUserData()!=null)
			getUserData().detach();
		Element root = doc.getRootElement();
		Element treeData = root.element("TreeData");
		if (treeData==null)
		{
			treeData = docFactory.createElement("TreeData");
			root.add(treeData);
		}
		treeData.add(data);

	}
	public LansaFenConfig getConfig()
	{
		return config;
	}
	public Document toDOM()
	{
		// Rewrites PROPERTIES and Version in the held document and also writes the global
		// properties file.
		config.saveSettings(doc);
		return doc;
	}
} 	// EOC
