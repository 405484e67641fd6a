/*
 * Declares no members, and the service interfaces extend it as a shared supertype.
 */
package com.elsadex.xmen.model.service;

public interface IService {
}
