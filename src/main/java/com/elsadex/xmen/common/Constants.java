package com.elsadex.xmen.common;

public class Constants {
}
