/*
 * Holds one user's acne questionnaire answers as integers: face zone, skin type, a sensitivity
 * value, environment type and five behavior answers. Each behavior row keeps the answer in column
 * 0 and a set flag in column 1. setBehavior writes both columns, and checkFinishBehavior reports
 * completion only once every row has been set. EditPhotoViewFragment writes the face zone into the
 * instance returned by Utils.getAcneAnsModel().
 */
package th.co.zenneren.acnezonefinder.Acne;

public class AcneAnsModel {

    private int selectFaceZone = 0;
    private int typeSkin = 0;
    private int isSentsitiveSkin = 0;

    private int environmentType;
    /**
     * Five rows of [answer, set flag]; the flag is what lets an answer of 0 be told apart from a
     * question that was never answered.
     */
    private int[][] behavior = new int[5][2];


    public AcneAnsModel(){
        environmentType = 0;
        // Re-allocating here resets every answer and every flag to 0.
        behavior = new int[5][2];
    }


    public int getSelectFaceZone() {
        return selectFaceZone;
    }

    public int getTypeSkin() {
        return typeSkin;
    }

    public int isSentsitiveSkin() {
        return isSentsitiveSkin;
    }

    public int getEnvironmentType() {
        return environmentType;
    }

    /**
     * Reads only the answer column; an index outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    public int getBehavior(int index) {
        return behavior[index][0];
    }

    public void setSelectFaceZone(int selectFaceZone) {
        this.selectFaceZone = selectFaceZone;
    }

    public void setTypeSkin(int typeSkin) {
        this.typeSkin = typeSkin;
    }

    public void setSentsitiveSkin(int isSentsitiveSkin) {
        this.isSentsitiveSkin = isSentsitiveSkin;
    }

    public void setEnvironmentType(int environmentType) {
        this.environmentType = environmentType;
    }

    public void setBehavior(int index,int behavior) {
        this.behavior[index][0] = behavior;
        // Marks the row as answered, which checkFinishBehavior depends on.
        this.behavior[index][1] = 1;
    }


    // 0 = false | 1 = true
    public boolean checkFinishBehavior(){
        // Stops at the first unset row, e.g. rows 0–3 set and row 4 not gives false.
        boolean isFinish = true;
        for(int i = 0; i < behavior.length; i++){
            if(behavior[i][1] != 1){
                isFinish = false;
                break;
            }
        }

        return isFinish;
    }

}
