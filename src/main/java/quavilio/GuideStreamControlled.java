package quavilio;

import java.io.BufferedWriter;

public interface GuideStreamControlled
{
	public double getResponsiveness();
	public void writeCurveAttributes(BufferedWriter writer);
	
	//called whenever points of the guide stream have been moved
	public void onGuideCurveChanged(GuideStream changedGuideStream);
}
