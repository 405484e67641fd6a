/*
 * Declares no methods of its own and only extends IService.
 */
package com.elsadex.xmen.model.service;

public interface IZFBService extends IService{

}
