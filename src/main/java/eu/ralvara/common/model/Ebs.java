package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * EBS data of an asset, posted as EBSEvent.
 */
public class Ebs implements Serializable {
}
