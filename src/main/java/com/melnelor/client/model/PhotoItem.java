/*
 * An empty class; PhotoAibum keeps a list of its instances.
 */
package com.melnelor.client.model;

public class PhotoItem {

}
