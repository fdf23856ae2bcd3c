/*
 * Loads an XML asset for libGDX's AssetManager in two phases. loadAsync builds the XML from the
 * file on the manager's loading thread and keeps it in a field, and loadSync returns that object
 * and clears the field. For each file the two calls must come in that order, and the single field
 * holds only one pending result.
 */
package com.evtarix.batibot.tv.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

public class XMLLoader extends AsynchronousAssetLoader<XML, XMLLoader.XMLParameter> {
	XML text;

	public XMLLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public void loadAsync (AssetManager manager, String fileName, FileHandle file, XMLParameter parameter) {
		text = null;
		text = new XML(file);
	}

	@Override
	public XML loadSync (AssetManager manager, String fileName, FileHandle file, XMLParameter parameter) {
		XML text = this.text;
		this.text = null;
		return text;
	}

	@Override
	public Array<AssetDescriptor> getDependencies (String fileName, FileHandle file, XMLParameter parameter) {
		// XML needs no other assets loaded first, so there are no dependencies to report.
		return null;
	}

	static public class XMLParameter extends AssetLoaderParameters<XML> {}
}
