/*
 * Wraps a single list of BuildList records behind one getter and setter pair.
 */
package oblano.model;

import java.util.List;

public class BuildListResult {
private List<BuildList> buildList;

public List<BuildList> getBuildList() {
return buildList;
}

public void setBuildList(List<BuildList> buildList) {
this.buildList = buildList;
}

}
