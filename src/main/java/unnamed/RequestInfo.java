package unnamed;

import com.renledor.Network;

import java.util.Map;

/**
 * One request of a Network: what is sent and the tag its answers carry.
 */
public class RequestInfo
{
	public String url;
	public int tag;
	public Network.MethodType method;
	public Map<String, String> headers;
	public String body;

	public RequestInfo(Network network, Object unused)
	{
	}
}
