package cn.solletix.UI;

public class UIFactoryJSON extends UIFactory {
	@Override
	public void uiIntance() {
		super.uiIntance();
		// Replaces the factory created by the parent with a JSON one.
		uiFactory = new UIFactoryJSON();
	}

	@Override
	public void parseInstance() {
		try {
			// parser class is chosen by the capitalized type name
			parseobj = (IDataParse)Class.forName("com.artwebsandroid.UI.DataParseJSON.Data"+type.substring(0, 1).toUpperCase()+type.substring(1)).newInstance();
					} catch (Exception e) {
			e.printStackTrace();
			}
	}
 		
}
