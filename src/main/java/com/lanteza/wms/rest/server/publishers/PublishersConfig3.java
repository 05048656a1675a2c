/*
 * Static facade: reads copy a PublisherConfig into a new PublisherConfig3, writes convert the
 * other way through toPublisherConfig, and removal passes the name straight through.
 */
package com.lanteza.wms.rest.server.publishers;

import com.lanteza.wms.rest.WMSResponse;

// The publishers of the version-3 REST API: the same publishers password file as PublishersConfig,
// whose work this hands on, converting between PublisherConfig3 and PublisherConfig
public class PublishersConfig3
{
	static public PublisherConfig3 getPublisher(String name)
	{
		PublisherConfig publisherConfig = PublishersConfig.getPublisher(name);
		// When PublishersConfig returns null, so does this.
		if (publisherConfig == null)
			return null;

		PublisherConfig3 publisherConfig3 = new PublisherConfig3(publisherConfig.getName());
		publisherConfig3.setDescription(publisherConfig.getDescription());
		// The stored private password becomes this object's password field.
		publisherConfig3.setPassword(publisherConfig.getPrivatePassword());

		return publisherConfig3;
	}

	static public WMSResponse addPublisher(PublisherConfig3 publisherConfig3)
	{
		return PublishersConfig.addPublisher(toPublisherConfig(publisherConfig3));
	}

	static public WMSResponse updatePublisher(PublisherConfig3 publisherConfig3)
	{
		return PublishersConfig.updatePublisher(toPublisherConfig(publisherConfig3));
	}

	static public WMSResponse removePublisher(String name)
	{
		// Removal needs only the name, so no conversion is made.
		return PublishersConfig.removePublisher(name);
	}

	static protected PublisherConfig toPublisherConfig(PublisherConfig3 publisherConfig3)
	{
		PublisherConfig publisherConfig = new PublisherConfig(publisherConfig3.getPublisher());
		publisherConfig.setDescription(publisherConfig3.getDescription());
		// Both the request password and the private password are carried over, unlike
		// getPublisher, which fills only the password.
		publisherConfig.setPassword(publisherConfig3.getPassword());
		publisherConfig.setPrivatePassword(publisherConfig3.getPrivatePassword());

		return publisherConfig;
	}
}
