/*
 * Implements IWXService with an empty body and declares no members.
 */
package com.elsadex.xmen.model.service.impl;

import com.elsadex.xmen.model.service.IWXService;

public class WXService implements IWXService{
}
