/*
 * Empty implementation of IZFBService with no members of its own.
 */
package com.elsadex.xmen.model.service.impl;

import com.elsadex.xmen.model.service.IZFBService;

public class ZFBService implements IZFBService {
}
