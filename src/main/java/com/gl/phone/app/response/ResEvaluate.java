/*
 * Maps one page of a product's comments in four nested levels: the answer, its Data, a list of
 * Content, and each Content's list of CommentInfo. A caller wanting a flat list of comments has to
 * walk every Content and join their commentInfos; each list stays null unless the answer sets it.
 */
package com.gl.phone.app.response;

import java.util.List;

/**
 * A page of a product's comments; productScore is the number of stars.
 */
public class ResEvaluate {
    private int status;
    private String message;
    private Data data;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public Data getData() { return data; }

    public static class Data {
        private List<Content> content;

        public List<Content> getContent() { return content; }

        public static class Content {
            private List<CommentInfo> commentInfos;

            public List<CommentInfo> getCommentInfos() { return commentInfos; }

            public static class CommentInfo {
                private String userName;
                private String userHeadSculpture;
                /**
                 * Primitive, so a missing score reads as 0 stars.
                 */
                private int productScore;
                private String content;
                /**
                 * Each resource holds a single resourceUrl, so listing a comment's pictures means
                 * mapping this list to those URLs.
                 */
                private List<CommentResource> commentResource;

                public String getUserName() { return userName; }

                public String getUserHeadSculpture() { return userHeadSculpture; }

                public int getProductScore() { return productScore; }

                public String getContent() { return content; }

                public List<CommentResource> getCommentResource() { return commentResource; }

                public static class CommentResource {
                    private String resourceUrl;

                    public String getResourceUrl() { return resourceUrl; }
                }
            }
        }
    }
}
