/*
 * Maps each asset name to an external-storage file handle by prefixing the fixed root directly, so
 * the root must carry its own trailing separator.
 */
package com.velledex.sokos.io;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

/** Resolves a string into external storage */
public class SokosExternalFileHandleResolver implements FileHandleResolver {

	final String root;

	public SokosExternalFileHandleResolver(String root) {
		this.root = root;
	}

	@Override
	public FileHandle resolve(String fileName) {
		return Gdx.files.external(root + fileName);
	}
}
