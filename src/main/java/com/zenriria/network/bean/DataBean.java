/*
 * Holds the configuration that Gson builds from the getInitData response: the app's appStr and
 * appName, a list of ad spaces, and objects whose slots are keyed source1 to source9. Every field
 * is bound through @SerializedName, so the JSON keys must match those strings even if a Java field
 * is renamed. Keys absent from the JSON leave objects and strings null and ints 0. The nested
 * classes only store values. getSecondSize and getSdkNum are the only logic, and each counts a
 * fixed subset of the source slots rather than all of them.
 */
package com.zenriria.network.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataBean {

    /**
     * One entry per ad space in JSON order; it stays null, not empty, when the key is absent.
     */
    @SerializedName("adSpaceList")
    private List<AdSpaceListDTO> adSpaceList;
    /**
     * The source strings counted by getSdkNum.
     */
    @SerializedName("realSource")
    private RealSourceDTO realSource;
    /**
     * Carries only a source8 value.
     */
    @SerializedName("sourceKeyList")
    private SourceKeyListDTO sourceKeyList;
    /**
     * NetWork.report copies this into every report as "appStr", so it must be set before reports
     * are sent.
     */
    @SerializedName("appStr")
    private String appStr;
    /**
     * Sent as "appName" on every report, read from the same bean as appStr.
     */
    @SerializedName("appName")
    private String appName;

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes it for every
     * holder of this bean.
     */
    public List<AdSpaceListDTO> getAdSpaceList() {
        return adSpaceList;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppStr() {
        return appStr;
    }

    public RealSourceDTO getRealSource() {
        return realSource;
    }

    public SourceKeyListDTO getSourceKeyList() {
        return sourceKeyList;
    }

    /**
     * Stores the given reference without copying; later changes to that list show through
     * getAdSpaceList.
     */
    public void setAdSpaceList(List<AdSpaceListDTO> adSpaceList) {
        this.adSpaceList = adSpaceList;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppStr(String appStr) {
        this.appStr = appStr;
    }

    public void setRealSource(RealSourceDTO realSource) {
        this.realSource = realSource;
    }

    public void setSourceKeyList(SourceKeyListDTO sourceKeyList) {
        this.sourceKeyList = sourceKeyList;
    }

    /**
     * One ad space: its advertStr and advertTitle, ordering and type strings, and per-source data
     * split into first, second and third stages plus a priority table.
     */
    public static class AdSpaceListDTO {

        /**
         * secondStage and firstStage hold source strings per slot; thirdStage holds a list of
         * grouped entries.
         */
        @SerializedName("secondStage")
        private SecondStageDTO secondStage;
        @SerializedName("firstSS")
        private String firstSS;
        @SerializedName("advertStr")
        private String advertStr;
        @SerializedName("advertTitle")
        private String advertTitle;
        @SerializedName("appStrategy")
        private String appStrategy;
        @SerializedName("firstPriority")
        private FirstPriorityDTO firstPriority;
        /**
         * An int; an absent key reads as 0, the same as an explicit 0.
         */
        @SerializedName("coefficients")
        private int coefficients;
        /**
         * Kept as the raw JSON string; nothing in this class splits or parses it, and the same
         * goes for adTypes.
         */
        @SerializedName("showOrder")
        private String showOrder;
        /**
         * An int that defaults to 0 when the key is missing.
         */
        @SerializedName("permissionFlag")
        private int permissionFlag;
        @SerializedName("adTypes")
        private String adTypes;
        @SerializedName("firstStage")
        private FirstStageDTO firstStage;
        @SerializedName("thirdStage")
        private List<ThirdStageDTO> thirdStage;

        public String getAdTypes() {
            return adTypes;
        }

        public String getAdvertStr() {
            return advertStr;
        }

        public String getAdvertTitle() {
            return advertTitle;
        }

        public String getAppStrategy() {
            return appStrategy;
        }

        public int getCoefficients() {
            return coefficients;
        }

        public FirstPriorityDTO getFirstPriority() {
            return firstPriority;
        }

        public String getFirstSS() {
            return firstSS;
        }

        public FirstStageDTO getFirstStage() {
            return firstStage;
        }

        public int getPermissionFlag() {
            return permissionFlag;
        }

        public SecondStageDTO getSecondStage() {
            return secondStage;
        }

        public String getShowOrder() {
            return showOrder;
        }

        public List<ThirdStageDTO> getThirdStage() {
            return thirdStage;
        }

        public void setAdTypes(String adTypes) {
            this.adTypes = adTypes;
        }

        public void setAdvertStr(String advertStr) {
            this.advertStr = advertStr;
        }

        public void setAdvertTitle(String advertTitle) {
            this.advertTitle = advertTitle;
        }

        public void setAppStrategy(String appStrategy) {
            this.appStrategy = appStrategy;
        }

        public void setCoefficients(int coefficients) {
            this.coefficients = coefficients;
        }

        public void setFirstPriority(FirstPriorityDTO firstPriority) {
            this.firstPriority = firstPriority;
        }

        public void setFirstSS(String firstSS) {
            this.firstSS = firstSS;
        }

        public void setFirstStage(FirstStageDTO firstStage) {
            this.firstStage = firstStage;
        }

        public void setPermissionFlag(int permissionFlag) {
            this.permissionFlag = permissionFlag;
        }

        public void setSecondStage(SecondStageDTO secondStage) {
            this.secondStage = secondStage;
        }

        public void setShowOrder(String showOrder) {
            this.showOrder = showOrder;
        }

        public void setThirdStage(List<ThirdStageDTO> thirdStage) {
            this.thirdStage = thirdStage;
        }

        /**
         * Nested stage objects print through their own toString. Only InfosDTO overrides it, so
         * secondStage, firstStage, firstPriority and each ThirdStageDTO element show as class name
         * and hash, and InfosDTO's own text is never reached from here.
         */
        @Override
        public String toString() {
            return "AdSpaceListDTO{" +
                    "secondStage=" + secondStage +
                    ", firstSS='" + firstSS + '\'' +
                    ", advertStr='" + advertStr + '\'' +
                    ", thirdStage=" + thirdStage +
                    ", advertTitle='" + advertTitle + '\'' +
                    ", appStrategy='" + appStrategy + '\'' +
                    ", firstPriority=" + firstPriority +
                    ", coefficients=" + coefficients +
                    ", showOrder='" + showOrder + '\'' +
                    ", permissionFlag=" + permissionFlag +
                    ", adTypes='" + adTypes + '\'' +
                    ", firstStage=" + firstStage +
                    '}';
        }

        /**
         * One string per source slot; no source4 field exists, so a "source4" key in this object
         * is dropped by Gson.
         */
        public static class SecondStageDTO {

            @SerializedName("source1")
            private String source1;
            @SerializedName("source2")
            private String source2;
            @SerializedName("source3")
            private String source3;
            @SerializedName("source6")
            private String source6;
            @SerializedName("source9")
            private String source9;
            @SerializedName("source5")
            private String source5;
            @SerializedName("source7")
            private String source7;
            @SerializedName("source8")
            private String source8;

            // Counts the non-empty entries among source1, source3, source6 and source9.
            public int getSecondSize() {
                // Worked example: source1 "a", source3 "", source6 null and source9 "b" give 2,
                // since TextUtils.isEmpty treats null and "" alike. A value of " " counts, because
                // only length is checked. source2, source5, source7 and source8 never add to the
                // count, even when set.
                int size = 0;
                if (!TextUtils.isEmpty(source1)) {
                    size++;
                }
                if (!TextUtils.isEmpty(source3)) {
                    size++;
                }
                if (!TextUtils.isEmpty(source6)) {
                    size++;
                }
                if (!TextUtils.isEmpty(source9)) {
                    size++;
                }
                // Result ranges from 0 to 4.
                return size;
            }

            public String getSource1() {
                return source1;
            }

            public String getSource2() {
                return source2;
            }

            public String getSource3() {
                return source3;
            }

            public String getSource5() {
                return source5;
            }

            public String getSource6() {
                return source6;
            }

            public String getSource7() {
                return source7;
            }

            public String getSource8() {
                return source8;
            }

            public String getSource9() {
                return source9;
            }

            public void setSource1(String source1) {
                this.source1 = source1;
            }

            public void setSource2(String source2) {
                this.source2 = source2;
            }

            public void setSource3(String source3) {
                this.source3 = source3;
            }

            public void setSource5(String source5) {
                this.source5 = source5;
            }

            public void setSource6(String source6) {
                this.source6 = source6;
            }

            public void setSource7(String source7) {
                this.source7 = source7;
            }

            public void setSource8(String source8) {
                this.source8 = source8;
            }

            public void setSource9(String source9) {
                this.source9 = source9;
            }
        }

        /**
         * Nine int slots, source1 to source9; a missing key reads as 0, so an absent slot cannot
         * be told apart from an explicit 0.
         */
        public static class FirstPriorityDTO {

            @SerializedName("source1")
            private int source1;
            @SerializedName("source2")
            private int source2;
            @SerializedName("source3")
            private int source3;
            @SerializedName("source4")
            private int source4;
            @SerializedName("source5")
            private int source5;
            @SerializedName("source6")
            private int source6;
            @SerializedName("source7")
            private int source7;
            @SerializedName("source8")
            private int source8;
            @SerializedName("source9")
            private int source9;

            public int getSource1() {
                return source1;
            }

            public int getSource2() {
                return source2;
            }

            public int getSource3() {
                return source3;
            }

            public int getSource4() {
                return source4;
            }

            public int getSource5() {
                return source5;
            }

            public int getSource6() {
                return source6;
            }

            public int getSource7() {
                return source7;
            }

            public int getSource8() {
                return source8;
            }

            public int getSource9() {
                return source9;
            }

            public void setSource1(int source1) {
                this.source1 = source1;
            }

            public void setSource2(int source2) {
                this.source2 = source2;
            }

            public void setSource3(int source3) {
                this.source3 = source3;
            }

            public void setSource4(int source4) {
                this.source4 = source4;
            }

            public void setSource5(int source5) {
                this.source5 = source5;
            }

            public void setSource6(int source6) {
                this.source6 = source6;
            }

            public void setSource7(int source7) {
                this.source7 = source7;
            }

            public void setSource8(int source8) {
                this.source8 = source8;
            }

            public void setSource9(int source9) {
                this.source9 = source9;
            }
        }

        /**
         * Same slot set as SecondStageDTO, including the missing source4, but with no counting
         * method.
         */
        public static class FirstStageDTO {

            @SerializedName("source1")
            private String source1;
            @SerializedName("source2")
            private String source2;
            @SerializedName("source3")
            private String source3;
            @SerializedName("source6")
            private String source6;
            @SerializedName("source9")
            private String source9;
            @SerializedName("source5")
            private String source5;
            @SerializedName("source7")
            private String source7;
            @SerializedName("source8")
            private String source8;

            /**
             * All getters here return the raw string, which may be null or empty; callers must
             * check it themselves.
             */
            public String getSource1() {
                return source1;
            }

            public String getSource2() {
                return source2;
            }

            public String getSource3() {
                return source3;
            }

            public String getSource5() {
                return source5;
            }

            public String getSource6() {
                return source6;
            }

            public String getSource7() {
                return source7;
            }

            public String getSource8() {
                return source8;
            }

            public String getSource9() {
                return source9;
            }

            public void setSource1(String source1) {
                this.source1 = source1;
            }

            public void setSource2(String source2) {
                this.source2 = source2;
            }

            public void setSource3(String source3) {
                this.source3 = source3;
            }

            public void setSource5(String source5) {
                this.source5 = source5;
            }

            public void setSource6(String source6) {
                this.source6 = source6;
            }

            public void setSource7(String source7) {
                this.source7 = source7;
            }

            public void setSource8(String source8) {
                this.source8 = source8;
            }

            public void setSource9(String source9) {
                this.source9 = source9;
            }
        }

        /**
         * An expect value paired with a list of InfosDTO entries.
         */
        public static class ThirdStageDTO {

            @SerializedName("expect")
            private int expect;
            /**
             * Kept in JSON order; nothing here sorts it by the entries' sort field.
             */
            @SerializedName("infos")
            private List<InfosDTO> infos;

            public int getExpect() {
                return expect;
            }

            public List<InfosDTO> getInfos() {
                return infos;
            }

            public void setExpect(int expect) {
                this.expect = expect;
            }

            public void setInfos(List<InfosDTO> infos) {
                this.infos = infos;
            }

            /**
             * One entry of a third-stage group: a sourceType, a sign and an int sort.
             */
            public static class InfosDTO {

                @SerializedName("sourceType")
                private String sourceType;
                /**
                 * A plain string that NetWork's report methods send as "sign" when a caller passes
                 * it on.
                 */
                @SerializedName("sign")
                private String sign;
                /**
                 * An int; absent keys read as 0, so several entries may share the same sort value.
                 */
                @SerializedName("sort")
                private int sort;

                public String getSign() {
                    return sign;
                }

                public int getSort() {
                    return sort;
                }

                public String getSourceType() {
                    return sourceType;
                }

                public void setSign(String sign) {
                    this.sign = sign;
                }

                public void setSort(int sort) {
                    this.sort = sort;
                }

                public void setSourceType(String sourceType) {
                    this.sourceType = sourceType;
                }

                /**
                 * The only toString among the nested data classes besides AdSpaceListDTO's.
                 */
                @Override
                public String toString() {
                    return "InfosDTO{" +
                            "sourceType='" + sourceType + '\'' +
                            ", sign='" + sign + '\'' +
                            ", sort=" + sort +
                            '}';
                }
            }
        }
    }

    /**
     * Source strings for slots 1, 2, 3, 5, 6, 8 and 9; there are no source4 or source7 fields, so
     * those keys are dropped.
     */
    public static class RealSourceDTO {

        @SerializedName("source1")
        private String source1;
        @SerializedName("source2")
        private String source2;
        @SerializedName("source3")
        private String source3;
        @SerializedName("source5")
        private String source5;
        @SerializedName("source6")
        private String source6;
        @SerializedName("source8")
        private String source8;
        @SerializedName("source9")
        private String source9;

        // Counts the non-empty entries among source1, source2, source3, source6 and source9.
        public int getSdkNum() {
            // Worked example: source1 "a", source2 "b", source3 null, source6 "", source9 "c" give
            // 3. The checks run 1, 3, 2, 6, 9, but order does not change the sum. source5 and
            // source8 are stored yet never counted, so the result ranges from 0 to 5.
            int size = 0;
            if (!TextUtils.isEmpty(source1)) {
                size++;
            }
            if (!TextUtils.isEmpty(source3)) {
                size++;
            }
            if (!TextUtils.isEmpty(source2)) {
                size++;
            }
            if (!TextUtils.isEmpty(source6)) {
                size++;
            }
            if (!TextUtils.isEmpty(source9)) {
                size++;
            }
            return size;
        }

        /**
         * Returns the stored string as is; no trimming or defaulting.
         */
        public String getSource1() {
            return source1;
        }

        public String getSource2() {
            return source2;
        }

        public String getSource3() {
            return source3;
        }

        public String getSource5() {
            return source5;
        }

        public String getSource6() {
            return source6;
        }

        public String getSource8() {
            return source8;
        }

        public String getSource9() {
            return source9;
        }

        public void setSource1(String source1) {
            this.source1 = source1;
        }

        public void setSource2(String source2) {
            this.source2 = source2;
        }

        public void setSource3(String source3) {
            this.source3 = source3;
        }

        public void setSource5(String source5) {
            this.source5 = source5;
        }

        public void setSource6(String source6) {
            this.source6 = source6;
        }

        public void setSource8(String source8) {
            this.source8 = source8;
        }

        public void setSource9(String source9) {
            this.source9 = source9;
        }
    }

    /**
     * Holds only a source8 string; any other key in this JSON object is dropped.
     */
    public static class SourceKeyListDTO {

        @SerializedName("source8")
        private String source8;

        /**
         * Null when the key is absent from the JSON.
         */
        public String getSource8() {
            return source8;
        }

        public void setSource8(String source8) {
            this.source8 = source8;
        }
    }
}
